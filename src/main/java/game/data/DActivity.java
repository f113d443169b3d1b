/*
 * Holds one activity's progress as sent by the server, with a claim flag per tier; a missing key
 * stops parsing and leaves later fields at defaults.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DActivity {
	public int id;// 活动ID
	public int cost;// 活动期间充值/消费
	public int[] get;// 各档领取 0未领 1已领

	public DActivity(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.cost = obj.getInt("cost");
			JSONArray ja = obj.getJSONArray("get");
			this.get = new int[ja.length()];
			for (int i = 0; i < get.length; i++) {
				get[i] = ja.getInt(i);
			}
		} catch (Exception e) {
		}
	}

	public DActivity(int n) {
		this.get = new int[n];
	}
}
