/*
 * A crafting recipe from JSON: its id, the resulting equipment id, the required items as a DGet,
 * and a status that starts at 0. fEQ finds the result's config in RV.equipCofs.
 */
package game.data;

import game.root.RV;

import org.json.JSONException;
import org.json.JSONObject;

public class DMade {
	public int id;// 打造ID
	public int eid;// 最终装备id
	public DGet item;
	public int stutas;//0 未获得 1 已获得

	public DMade(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.eid = obj.getInt("eid");
			this.item = new DGet(obj.getJSONArray("item"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set after the try, so status is 0 even when parsing fails.
		this.stutas = 0;
	}

	public DEquipCof fEQ() {
		for (DEquipCof ec : RV.equipCofs) {
			if (ec.id == this.eid) {
				return ec;
			}
		}
		return null;
	}
}
