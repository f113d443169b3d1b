/*
 * A server entry from JSON: id, name, url, type and a debug flag. A missing key prints the
 * exception and leaves that field and the later ones at their defaults.
 */
package game.data;

import org.json.JSONException;
import org.json.JSONObject;

public class DServer {
	public int id;
	public String name;
	public String url;
	public int type;// 区间大小
	public boolean debug;

	public DServer(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.url = obj.getString("url");
			this.type = obj.getInt("type");
			this.debug = obj.getBoolean("debug");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
