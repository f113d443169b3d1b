/*
 * Per date location, the ids of dates already collected; mids starts empty so find works on
 * records built without data.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTaskItem {
	public int id;// 约会地点
	public int[] mids = new int[0];// 已收集的约会

	public DTaskItem(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			JSONArray ja = obj.getJSONArray("mids");
			this.mids = new int[ja.length()];
			for (int i = 0; i < mids.length; i++) {
				mids[i] = ja.getInt(i);
			}
		} catch (Exception e) {
		}
	}

	public DTaskItem() {
	}

	/**
	 * Linear scan; false for an empty list.
	 */
	public boolean find(int mid) {
		for (int m : mids) {
			if (m == mid) {
				return true;
			}
		}
		return false;
	}
}
