/*
 * One VIP level's settings from JSON: numeric limits, a description, and two item lists, shop and
 * day, as DGet. Any parse failure leaves that field and all later ones unset, so shop and day stay
 * null if an earlier key is missing.
 */
package game.data;

import org.json.JSONObject;

public class DVip {
	public int id;
	public int level;//等级
	public int cost;
	public int energy;//该VIP等级下体力上限性质
	public int money;
	public int date;
	public int show;//特殊功能开关
	public int test;//试炼次数性质
	public int task;//任务次数性质
	public int tl;//扫荡卷性质
	public String msg;//文件描述
	public DGet shop;
	public DGet day;
	
	public DVip(JSONObject obj){
		try {
			this.id = obj.getInt("id");
			this.level = obj.getInt("level");
			this.cost = obj.getInt("cost");
			this.energy = obj.getInt("energy");
			this.money = obj.getInt("money");
			this.date = obj.getInt("date");
			this.show = obj.getInt("show");
			this.test = obj.getInt("test");
			this.task = obj.getInt("task");
			this.tl = obj.getInt("tl");
			this.msg = obj.getString("msg");
			this.shop = new DGet(obj.getJSONArray("shop"));
			this.day = new DGet(obj.getJSONArray("day"));
		} catch (Exception e) {
		}
	}
}
