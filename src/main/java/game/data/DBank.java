/*
 * Parses the bank reward table, one lv/gem entry per JSON object in array order; an element that
 * is not an object stops filling and leaves later slots null.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBank {
	public class bank {
		public int lv;// 领取等级
		public int gem;// 钻石

		public bank(JSONObject obj) {
			try {
				this.lv = obj.getInt("lv");
				this.gem = obj.getInt("gem");
			} catch (Exception e) {
			}
		}
	}

	public bank[] banks;

	public DBank(JSONArray ja) {
		try {
			banks = new bank[ja.length()];
			for (int i = 0; i < banks.length; i++) {
				banks[i] = new bank(ja.getJSONObject(i));
			}
		} catch (Exception e) {
		}
	}
}
