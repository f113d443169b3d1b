/*
 * Describes one daily task as sent by the server; a missing key ends parsing and leaves that field
 * and all later ones at their defaults.
 */
package game.data;

import org.json.JSONObject;

public class DDayTask {
	public int id;// 任务ID，从1开始
	public String name;// 任务名字
	public String tag;// RV.User.dayTask 中的键
	public int num;// 目标次数
	public int exp;// 经验（乘以等级）
	public int add;// 完成度

	public DDayTask(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.tag = obj.getString("tag");
			this.num = obj.getInt("num");
			this.exp = obj.getInt("exp");
			this.add = obj.getInt("add");
		} catch (Exception e) {
		}
	}
}
