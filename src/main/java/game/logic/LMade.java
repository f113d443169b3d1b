/*
 * Three wrappers around server calls that each send the token and an id. On success code 1 they
 * update shared user state in RV.User; otherwise they toast the server message. Exceptions are
 * swallowed into a fallback return.
 */
package game.logic;

import cedong.time.games.muse.MainActivity;

import game.data.DJo;
import game.root.RV;

import org.json.JSONObject;

public class LMade {
	/**
	 * Returns the new id on success, or -1 on a null response, an error code or any exception.
	 */
	public static int radnMade(int id,int type){
		try {
			JSONObject jo = LBase.Send("rand_made.php", "token",RV.token,"id",id+"","type", type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code != 1)
					MainActivity.ShowToast(dJo.msg);
				else{
					RV.User.gem = dJo.json.getInt("gem");
					RV.User.readItems(dJo.json.getJSONArray("item"));
					return dJo.json.getInt("newid");
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	public static boolean makeEquip(int id){
		try {
			JSONObject jo = LBase.Send("make_equip.php", "token",RV.token,"id",id+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code != 1)
					MainActivity.ShowToast(dJo.msg);
				else{
					RV.User.readMade(dJo.json.getJSONArray("made"));
					RV.User.readItems(dJo.json.getJSONArray("item"));
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Returns the sale price and refreshes items and money; 0 signals failure.
	 */
	public static int sellTZ(int id){
		try {
			JSONObject jo = LBase.Send("sell_tz.php", "token",RV.token,"id",id+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code != 1)
					MainActivity.ShowToast(dJo.msg);
				else{
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.money = dJo.json.getInt("money");
					return dJo.json.getInt("price");
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}
}
