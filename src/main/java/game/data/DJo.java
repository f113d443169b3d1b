/*
 * Splits a server reply into code, msg and data; if msg is missing, json stays null even when data
 * is present.
 */
package game.data;

import org.json.JSONObject;

public class DJo {
	public int code;// 1 成功
	public String msg;
	public JSONObject json;// 返回数据

	public DJo(JSONObject jo) {
		try {
			this.code = jo.getInt("code");
			this.msg = jo.getString("msg");
			this.json = jo.getJSONObject("data");
		} catch (Exception e) {
		}
	}
}
