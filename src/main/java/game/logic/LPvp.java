/*
 * Client calls for the PvP mode, each posting the token to the server. Each returns null or false
 * on no response, an error code (after toasting the message) or any exception. On success it
 * copies the returned gems, fight counts, score, shop slots or items into RV.User.
 */
package game.logic;

import cedong.time.games.muse.MainActivity;

import game.data.DJo;
import game.data.DPK;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LPvp {
	public static List<DPK> getList(){
		 List<DPK> pk = new ArrayList<DPK>();
		try {
			
			 JSONObject jo = LBase.Send("pvp_list.php", "token", RV.token);
			if(jo == null)
				return null;
			
			DJo dJo = new DJo(jo);
			if(dJo.code != 1){
				MainActivity.ShowToast(dJo.msg);
				return null;
			}
				
			// Each object of the "dr" array becomes one DPK, in server order.
			JSONArray ary = dJo.json.getJSONArray("dr");
			 for(int i = 0;i< ary.length();i++)
				 pk.add(new DPK(ary.getJSONObject(i)));
			 
		} catch (Exception e) {
			return null;
		}
		
		 return pk;
	}
	
	public static boolean getAdd(){
		try {
			 JSONObject jo = LBase.Send("pvp_add.php", "token", RV.token);
			if(jo == null)
				return false;
			
			DJo dJo = new DJo(jo);
			if(dJo.code != 1){
				MainActivity.ShowToast(dJo.msg);
				return false;
			}
			// Refreshes gems and the remaining pkTimes from the reply.
			RV.User.gem = dJo.json.getInt("gem");
			RV.User.pkTimes = dJo.json.getInt("pkTimes");
			return true;
		} catch (Exception e) {
		}	
		 
		return false;
	}
	
	public static boolean updateShop(){
		try {
			 JSONObject jo = LBase.Send("pvp_shop_update.php", "token", RV.token);
			if(jo == null)
				return false;
			
			DJo dJo = new DJo(jo);
			if(dJo.code != 1){
				MainActivity.ShowToast(dJo.msg);
				return false;
			}
			RV.User.gem = dJo.json.getInt("gem");
			// The shop array is resized to the server's length and each slot copied in order.
			RV.User.pvpShop = new int[dJo.json.getJSONArray("pvpShop").length()];
			for(int i = 0;i < RV.User.pvpShop.length;i++)
				RV.User.pvpShop[i] = dJo.json.getJSONArray("pvpShop").getInt(i);
			
			RV.User.readGoodS(dJo.json.getJSONObject("goodItems"));
			return true;
		} catch (Exception e) {
		}	
		return false;
	}
	

	public static boolean buyGoods(int id){
		try {
			 JSONObject jo = LBase.Send("pvp_buy.php", "token", RV.token,"id",id+"");
			if(jo == null)
				return false;
			
			DJo dJo = new DJo(jo);
			if(dJo.code != 1){
				MainActivity.ShowToast(dJo.msg);
				return false;
			}
			
			RV.User.readItems(dJo.json.getJSONArray("item"));
			RV.User.pvpScore = dJo.json.getInt("pvpScore");
			RV.User.pvpShop = new int[dJo.json.getJSONArray("pvpShop").length()];
			for(int i = 0;i < RV.User.pvpShop.length;i++)
				RV.User.pvpShop[i] = dJo.json.getJSONArray("pvpShop").getInt(i);
			
			return true;
		} catch (Exception e) {
		}	
		return false;
	}
	

	public static boolean pk(int rk,int win){
		try {
			 // Sends the three power arrays as comma strings along with the rank and result, then
			 // reads back fight count, daily tasks and score.
			 JSONObject jo = LBase.Send("pvp_pk.php", "token", RV.token,"pwb", powToS(RV.User.pow),"pwa",powToS(RV.User.powAdd)
					 ,"pwp", powToS(RV.User.powPercent),"rank",rk+"","win",win+"");
			if(jo == null)
				return false;
			
			DJo dJo = new DJo(jo);
			if(dJo.code != 1){
				MainActivity.ShowToast(dJo.msg);
				return false;
			}
			
			RV.User.pkTimes = dJo.json.getInt("pkTimes");
			RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
			RV.User.pvpScore = dJo.json.getInt("pvpScore");
			return true;
		} catch (Exception e) {
		}	
		return false;
	
	}

	
	/**
	 * Joins with a leading comma and then drops it, so {3,5,7} gives "3,5,7". An empty array makes
	 * substring(1) throw StringIndexOutOfBoundsException, which pk catches before returning false.
	 */
	public static String powToS(int[] ary){
		String s = "";
		for (int i = 0; i < ary.length; i++)
			s += "," + ary[i];
		return s.substring(1);
	}

}
