/*
 * One daily sign-in reward: an item id and its count.
 */
package game.data;

import org.json.JSONObject;

public class DSgin {
	public int id;// 物品ID
	public int num;// 数量

	public DSgin(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.num = obj.getInt("num");
		} catch (Exception e) {
		}
	}
}
