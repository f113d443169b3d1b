/*
 * An owned item read from JSON, whose type selects which extra fields are read and which config
 * table it is looked up in: 0 for RV.itemCofs, 1 for RV.equipCofs, 2 for RV.gemCofs. getPowLv and
 * getPowSLv turn an equipment's base stats into scaled stats using its config level.
 */
package game.data;

import game.root.RV;

import org.json.JSONObject;

public class DItem {
	public int id;// 装备ID
	public int num;// 数量
	public int type;// 类型 1：装备有强化数据
	public String one;//装备所属者
	public int sLv;// 强化等级
	public int lv;//宝石合成等级
	public int exp;//获得经验
	public DItem(JSONObject obj){
		try{
			this.id = obj.getInt("id");
			this.num = obj.getInt("num");
			this.type = obj.getInt("type");
			// Type 1 adds owner, sLv and lv; type 2 adds owner and exp; any other type reads only
			// id, num and type.
			if(type==1){
				this.one = obj.getString("one");
				this.sLv = obj.getInt("sLv");
				this.lv = obj.getInt("lv");
			}else if(type==2){
				this.one = obj.getString("one");
				this.exp = obj.getInt("exp");
			}
		}catch(Exception e){
		}
	}
	public DItem(){
		
	}
	public DItemCof fIT(){
		if(type==0){
			for(DItemCof ec : RV.itemCofs){
				if(ec.id == id){
					return ec;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	public DGemCof fGC(){
		if(type==2){
			for(DGemCof dgc : RV.gemCofs){
				if(dgc.id == id){
					return dgc;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	public DEquipCof fEQ()
	{
		if(type==1){
			for(DEquipCof ec : RV.equipCofs){
				if(ec.id == id){
					return ec;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	/**
	 * Each positive base stat gets mults[i][dec.lv-1]*(zlv-1) added, then is scaled by (100 +
	 * levelBonus[dec.lv-1]*sLv) percent and truncated to int. Example: base watk 50, config lv 2,
	 * zlv 3, sLv 2 gives 50+3*2 = 56, times 1.06 = 59.36, stored as 59. dec.lv must be 1 to 6, and
	 * fEQ must find a config, which needs type 1.
	 */
	public int[] getPowLv(int zlv){
		int[] pow = new int[6];
		DEquipCof dec = fEQ();
		int[][] mults = {{0,2,5,10,20,40},{0,3,6,12,24,48},{0,4,8,16,32,64},{0,1,2,3,6,12},{0,1,2,4,8,16},{0,1,3,5,10,20}};
		int[] levelBonus = {1,3,6,9,12,15};
		for(int i = 0;i<dec.ary.length;i++){
			if(dec.ary[i]>0){
				pow[i] = dec.ary[i] + mults[i][dec.lv-1] * (zlv - 1);
				float f = ((100+levelBonus[dec.lv-1]*sLv*1f)/100f);
				pow[i] *=f;
			}else{
				pow[i] = 0;
			}
		}
		return pow;
	}
	
	/**
	 * Same shape as getPowLv, but the added part uses this item's lv with its own mults table, and
	 * the percentage uses zlv.
	 */
	public int[] getPowSLv(int zlv){
		int[] pow = new int[6];
		DEquipCof dec = fEQ();
		int[][] mults = {{0,6,12,24,48,96},{0,2,4,8,16,32},{0,7,15,30,60,120},{0,2,4,8,16,32},{0,7,15,30,60,120},{0,3,6,12,24,48}};
		int[] levelBonus = {1,3,6,9,12,15};
		for(int i = 0;i<dec.ary.length;i++){
			if(dec.ary[i]>0){
				pow[i] = dec.ary[i] + mults[i][dec.lv-1] * (lv - 1);
				float f = ((100+levelBonus[dec.lv-1]*zlv*1f)/100f);
				pow[i] *=f;
			}else{
				pow[i] = 0;
			}
		}
		return pow;
	}
}
