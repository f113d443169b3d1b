/*
 * A list of id, count and type entries, filled either from a JSON array or one at a time with add.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGet {
	public class item {
		public int id;// 道具id
		public int num;// 道具数量
		public int type;// 道具类型 碎片 物品

		public item(int id, int num, int type) {
			this.id = id;
			this.num = num;
			this.type = type;
		}
		
		public item(JSONObject obj){
			try {
				this.id = obj.getInt("id");
				this.num = obj.getInt("num");
				this.type = obj.getInt("type");
			} catch (Exception e) {
			}
		}
	}

	public List<item> list;

	public DGet(JSONArray array) {
		list = new ArrayList<item>();
		// The try wraps the whole loop, so an element that is not an object ends reading and keeps
		// only the entries before it; an item whose own fields fail keeps the fields read before
		// the failure.
		try {
			for (int i = 0; i < array.length(); i++) {
				list.add(new item(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts empty, for callers that fill it with add.
	 */
	public DGet() {
		list = new ArrayList<item>();
	}

	public void add(int id, int num, int type) {
		list.add(new item(id,num,type));
	}
}
