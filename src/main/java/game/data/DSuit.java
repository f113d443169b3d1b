/*
 * Equipment set definition: member equipment ids and one bonus array for each worn-piece count
 * from 2 to 5.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DSuit {
	public int id;// 套装ID
	public String name;// 套装名字
	public int[] equips;// 套装装备
	public int[] t2, t3, t4, t5;// 2-5件加成百分比

	public DSuit(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.equips = ints(obj.getJSONArray("equips"));
			this.t2 = ints(obj.getJSONArray("t2"));
			this.t3 = ints(obj.getJSONArray("t3"));
			this.t4 = ints(obj.getJSONArray("t4"));
			this.t5 = ints(obj.getJSONArray("t5"));
		} catch (Exception e) {
		}
	}

	/**
	 * Throws instead of catching, so one bad array aborts the constructor and leaves the later
	 * arrays null.
	 */
	private static int[] ints(JSONArray ja) throws Exception {
		int[] r = new int[ja.length()];
		for (int i = 0; i < r.length; i++) {
			r[i] = ja.getInt(i);
		}
		return r;
	}
}
