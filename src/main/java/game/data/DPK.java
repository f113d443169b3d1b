/*
 * One opponent entry for the arena list, parsed field by field until the first missing key.
 */
package game.data;

import org.json.JSONObject;

public class DPK {
	public int uid;
	public String name;
	public int level;// 等级
	public int rank;// 排名
	public int ability;// 星实力

	public DPK(JSONObject obj) {
		try {
			this.uid = obj.getInt("uid");
			this.name = obj.getString("name");
			this.level = obj.getInt("level");
			this.rank = obj.getInt("rank");
			this.ability = obj.getInt("ability");
		} catch (Exception e) {
		}
	}
}
