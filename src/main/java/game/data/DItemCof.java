/*
 * Item definition from the server's login data; a missing key leaves it and the later fields
 * unset.
 */
package game.data;

import org.json.JSONObject;

public class DItemCof {
	public int id;// 道具ID
	public String name;// 道具名字
	public int lv;// 品质 1-6
	public String pic;// 道具图标
	public int code;// 使用类型 0不可使用
	public String msg;// 道具说明

	public DItemCof(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.lv = obj.getInt("lv");
			this.pic = obj.getString("pic");
			this.code = obj.getInt("code");
			this.msg = obj.getString("msg");
		} catch (Exception e) {
		}
	}
}
