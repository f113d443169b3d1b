/*
 * A notice read from JSON with id, title, text, level and a rand value; a failed key leaves it and
 * later fields unset.
 */
package game.data;

import org.json.JSONObject;

public class DNotice {
	public int id;//公告id
	public String name;//公告名字
	public String msg;//公告内容
	public int level;//公告等级
	public int rand;//公告随机条
	public DNotice(JSONObject obj){
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.msg = obj.getString("msg");
			// Each "|" in the text becomes a comma; the pipe is escaped because replaceAll takes a
			// regex.
			this.msg = this.msg.replaceAll("\\|", ",");
			this.level = obj.getInt("level");
			this.rand = obj.getInt("rand");
		} catch (Exception e) {
		}
	}
}
