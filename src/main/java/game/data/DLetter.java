/*
 * Mail record from the login data, carrying an absolute expiry time.
 */
package game.data;

import game.root.RF;
import game.root.RV;

import org.json.JSONObject;

public class DLetter {
	public int id;// 邮件ID
	public String title;// 标题
	public String msg;// 内容
	public String item;// 附件 "id,num|e12,1|d3,2"
	public long time;// 过期时间

	public DLetter(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.title = obj.getString("title");
			this.msg = obj.getString("msg");
			this.item = obj.getString("item");
			this.time = obj.getLong("time");
		} catch (Exception e) {
		}
	}

	// 剩余时间
	public String getTime() {
		// time and RV.time count seconds on the same base, e.g. 5000 - 4400 passes 600 to
		// RF.makerTime.
		return RF.makerTime((int) (time - RV.time));
	}
}
