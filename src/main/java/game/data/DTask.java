/*
 * Builds a task from a JSON object, keeping only its id.
 */
package game.data;

import org.json.JSONObject;

public class DTask {
	public int id;// 任务ID

	public DTask(JSONObject obj) {
		// A missing or non-numeric id is swallowed, leaving id at 0.
		try {
			this.id = obj.getInt("id");
		} catch (Exception e) {
		}
	}
}
