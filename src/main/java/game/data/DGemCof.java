/*
 * Gem config read from one JSON object: id, name, level, type, fragment count, icon and text. A
 * missing or mistyped key leaves that field and every later one at its default.
 */
package game.data;

import org.json.JSONObject;

public class DGemCof {
	public int id;// 宝石ID
	public String name;// 宝石名字
	public int lv;// 宝石等级
	public int type;// 宝石类型宝石类型 1，2，3，4(法杖，戒指，项链，盾牌)
	public int num;// 扣除宝石碎片数量
	public String icon;// 道具icon
	public String msg;// 道具描述

	public DGemCof(JSONObject obj){
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.lv = obj.getInt("lv");
			this.type = obj.getInt("type");
			this.num = obj.getInt("num");
			this.icon = obj.getString("icon");
			this.msg = obj.getString("msg");
		} catch (Exception e) {
		}
	}
}
