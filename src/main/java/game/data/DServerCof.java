/*
 * Server config: notice, support contacts, resource and client version numbers and the client
 * download address; fields after the first missing key stay null or 0.
 */
package game.data;

import org.json.JSONObject;

public class DServerCof {
	public String notice;// 公告
	public String qq;// 客服QQ
	public String qqqun;// QQ群
	public int ver_res;// 资源版本
	public int ver_code;// 客户端版本
	public String game_url;// 客户端下载地址

	public DServerCof(JSONObject obj) {
		try {
			this.notice = obj.getString("notice");
			this.qq = obj.getString("qq");
			this.qqqun = obj.getString("qqqun");
			this.ver_res = obj.getInt("ver_res");
			this.ver_code = obj.getInt("ver_code");
			this.game_url = obj.getString("game_url");
		} catch (Exception e) {
		}
	}
}
