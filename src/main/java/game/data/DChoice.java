/*
 * Reads a JSON array of level and gem pairs into a list and hands them out by position, skipping
 * any entry that fails to parse.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DChoice {
	public class choice {
		public int lv;//等级
		public int gem;//钻石
		
	}
	
	public List<choice> list;
	
	public DChoice(JSONArray array){
		list = new ArrayList<choice>();
		for(int i = 0;i<array.length();i++){
			choice c;
			try {
				JSONObject o = array.getJSONObject(i);
				c = new choice();
				c.lv = o.getInt("lv");
				c.gem = o.getInt("gem");
				// Only fully parsed entries are added, so positions after a skipped entry shift
				// down by one.
				list.add(c);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	public choice get(int index){
		return list.get(index);
	}
}
