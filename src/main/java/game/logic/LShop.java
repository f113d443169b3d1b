/*
 * Sends shop requests with the session token and, on a success code, copies the returned balances,
 * items and task data into RV.User. Both methods report failure with null or false on a null
 * response, a non-1 code (after a toast) or any parse exception. On a failure partway through,
 * fields already copied stay updated.
 */
package game.logic;

import cedong.time.games.muse.MainActivity;

import game.data.DGet;
import game.data.DJo;
import game.root.RV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LShop {
	public static DGet drawCard(int type) {
		try {
			JSONObject json = LBase.Send("shop_card.php", "token",
					RV.token, "type", type + "");
			if (json == null)
				return null;
			DJo djo = new DJo(json);
			if (djo.code != 1) {
				MainActivity.ShowToast(djo.msg);
				return null;
			}
			RV.User.money = djo.json.getInt("money");
			RV.User.gem = djo.json.getInt("gem");
			// The drawn items are parsed before the user state, so they can be returned once the
			// remaining fields are read.
			DGet get = new DGet(djo.json.getJSONArray("gitem"));
			try {
			RV.User.readItems(djo.json.getJSONArray("item"));
			// moneyCard is always rebuilt with two slots; a returned array longer than two throws,
			// and the inner catch turns that into null after money and gem were already set.
			RV.User.moneyCard = new int[2];
			JSONArray ja = djo.json.getJSONArray("moneyCard");
			for (int i = 0; i < ja.length(); i++) {
				RV.User.moneyCard[i] = ja.getInt(i);
			}
			RV.User.gemCard = djo.json.getInt("gemCard");
			RV.User.readDayTask(djo.json.getJSONObject("dayTask"));
			return get;
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean buyGoods(int type, int id, int num) {
		try {
			JSONObject json = LBase.Send("shop_buy.php", "token",
					RV.token, "type", type + "", "id", id + "", "num",
					num + "");
			if (json == null)
				return false;
			DJo djo = new DJo(json);
			if (djo.code != 1) {
				MainActivity.ShowToast(djo.msg);
				return false;
			}
			RV.User.readItems(djo.json.getJSONArray("item"));
			RV.User.itemMax = djo.json.getInt("itemMax");
			RV.User.money = djo.json.getInt("money");
			RV.User.gem = djo.json.getInt("gem");
			// A missing or malformed goodItems object does not fail the purchase; it just leaves
			// an empty map.
			try {
				RV.User
						.readGoodS(djo.json.getJSONObject("goodItems"));
			} catch (Exception e) {
				RV.User.goodItems = new HashMap<>();
			}
			RV.User.readDayTask(djo.json.getJSONObject("dayTask"));
			RV.User.readVipShop(djo.json.getJSONArray("vipShop"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
