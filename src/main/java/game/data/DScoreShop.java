/*
 * Score shop goods parsed from a JSON array, each with an id, a reference id, type, count,
 * exchange limit and price; getItem finds one by id.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DScoreShop {
	public class ScoreItem {
		public int id;
		public int nid;// MTD id
		public int type;// 商品类型 1：商品有强化数据
		public int num;// 商品数量
		public int top;// 兑换上限
		public int price;// 兑换价格

		public ScoreItem(JSONObject jo) {
			try {
				this.id = jo.getInt("id");
				this.nid = jo.getInt("nid");
				this.type = jo.getInt("type");
				this.num = jo.getInt("num");
				this.top = jo.getInt("top");
				this.price = jo.getInt("price");
			} catch (Exception e) {

			}
		}
	}

	List<ScoreItem> list;

	public DScoreShop(JSONArray ja) {
		list = new ArrayList<ScoreItem>();
		try {
			// The try covers the whole loop, so a non-object element ends parsing and keeps only
			// the goods before it.
			for (int i = 0; i < ja.length(); i++) {
				list.add(new ScoreItem(ja.getJSONObject(i)));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the first item with a matching id, or null.
	 */
	public ScoreItem getItem(int id) {
		for (ScoreItem si : list) {
			if (si.id == id) {
				return si;
			}
		}
		return null;
	}
}
