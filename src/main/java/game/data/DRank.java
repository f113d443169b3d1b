/*
 * One leaderboard row; num stays a string so any ranked value shows as sent.
 */
package game.data;

import org.json.JSONObject;

public class DRank {
	public int uid;
	public int rank;// 名次
	public int vipLevel;
	public String name;
	public String num;// 排行数值

	public DRank(JSONObject obj) {
		try {
			this.uid = obj.getInt("uid");
			this.rank = obj.getInt("rank");
			this.vipLevel = obj.getInt("vipLevel");
			this.name = obj.getString("name");
			this.num = obj.getString("num");
		} catch (Exception e) {
		}
	}
}
