/*
 * Equipment config parsed from one JSON object, with the six stats packed into ary in the order
 * hp, watk, fatk, wdef, fdef, speed, and a lookup of its suit in RV.suits.
 */
package game.data;

import game.root.RV;

import org.json.JSONObject;

public class DEquipCof {
	public int id;// 装备ID
	public String name;// 装备名字
	public int lv;// 不同等级同一装备的不同ID
	public int part;// 部位
	public String pic;// 装备显示图片
	public int hp;
	public int watk;
	public int wdef;
	public int fatk;
	public int fdef;
	public int speed;
	public String suit;// 所属套装
	public String msg;// 装备说明
	public int[] ary;

	public DEquipCof(JSONObject obj){
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.lv = obj.getInt("lv");
			this.part = obj.getInt("part");
			this.pic = obj.getString("pic");
			this.hp = obj.getInt("hp");
			this.watk = obj.getInt("watk");
			this.wdef = obj.getInt("wdef");
			this.fatk = obj.getInt("fatk");
			this.fdef = obj.getInt("fdef");
			this.speed = obj.getInt("speed");
			this.suit = obj.getString("suit");
			this.msg = obj.getString("msg");
		} catch (Exception e) {
		}
		
		this.ary = new int[]{hp,watk,fatk,wdef,fdef,speed};
	}
	
	/**
	 * suit "0" means no suit; otherwise suit is parsed as an integer and compared with each DSuit
	 * id, returning null when none matches.
	 */
	public DSuit fS(){
		if(suit.equals("0")){
			return null;
		}else{
			for(DSuit s : RV.suits){
				if(s.id == Integer.valueOf(suit)){
					return s;
				}
			}
			return null;
		}
	}
}
