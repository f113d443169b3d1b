/*
 * Client side of the event and bonus requests. Each method sends RV.token plus its arguments
 * through LBase.Send, filters the reply with LUser.data and copies the returned fields into
 * RV.User in the order read. Replies carrying activity progress go through readActivity, which
 * LUser.findPay also uses. Prize lists come back as a DGet built from the gitem array, and every
 * call waits for the reply before returning.
 */
package game.logic;

import game.data.DActivity;
import game.data.DGet;
import game.root.RV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity claims, with the same failure rules as LUser.
 */
public class LActive {
	/** Copies each activity into the held object with its id, so open pages see the change. */
	static void readActivity(JSONArray ja) throws JSONException {
		// An id not yet held is appended; the get array is replaced rather than merged, so its
		// length follows the server.
		for (int i = 0; i < ja.length(); i++) {
			DActivity n = new DActivity(ja.getJSONObject(i));
			DActivity o = RV.User.findActivity(n.id);
			if (o == null) {
				RV.User.activity.add(n);
			} else {
				o.cost = n.cost;
				o.get = n.get;
			}
		}
	}

	/** Claims tier index of activity id. */
	public static boolean apay(int id, int index) {
		try {
			JSONObject j = LUser.data(LBase.Send("act_pay.php", "token", RV.token, "id", id + "", "index", index + ""));
			if (j == null)
				return false;
			// Activities are written before the bag, so a reply missing item keeps the new claim
			// flags yet reports false.
			readActivity(j.getJSONArray("activity"));
			RV.User.readItems(j.getJSONArray("item"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean findpay() {
		try {
			JSONObject j = LUser.data(LBase.Send("act_findpay.php", "token", RV.token));
			if (j == null)
				return false;
			readActivity(j.getJSONArray("activity"));
			// Unlike LUser.findPay, only gems, VIP level and spending are refreshed after the
			// activities.
			RV.User.gem = j.getInt("gem");
			RV.User.vipLevel = j.getInt("vipLevel");
			RV.User.cost = j.getInt("cost");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static DGet code(String code) {
		try {
			JSONObject j = LUser.data(LBase.Send("act_code.php", "token", RV.token, "code", code));
			if (j == null)
				return null;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.gem = j.getInt("gem");
			RV.User.money = j.getInt("money");
			// Returns the gift-code rewards; bag, gems and money are already updated by then.
			return new DGet(j.getJSONArray("gitem"));
		} catch (Exception e) {
			return null;
		}
	}

	/** type 1 = month card, 2 = small month card, 3 = lifetime card. */
	public static boolean getMonth(int type) {
		try {
			JSONObject j = LUser.data(LBase.Send("act_month.php", "token", RV.token, "type", type + ""));
			if (j == null)
				return false;
			RV.User.gem = j.getInt("gem");
			// All three card fields are refreshed whichever type was claimed.
			RV.User.mCardL = j.getInt("mCardL");
			RV.User.mCardMinL = j.getInt("mCardMinL");
			RV.User.mCardAllL = j.getInt("mCardAllL");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Returns the prize cell in RV.lbs, or -1. */
	public static int laba() {
		try {
			JSONObject j = LUser.data(LBase.Send("act_laba.php", "token", RV.token));
			if (j == null)
				return -1;
			// The laba counter array is replaced whole.
			RV.User.timesAction.laba = LUser.ints(j.getJSONArray("laba"));
			RV.User.gem = j.getInt("gem");
			RV.User.readItems(j.getJSONArray("item"));
			// -1 also covers a missing index; otherwise the value indexes RV.lbs as filled by
			// LBase.Login.
			return j.getInt("index");
		} catch (Exception e) {
			return -1;
		}
	}

	public static boolean tl() {
		try {
			JSONObject j = LUser.data(LBase.Send("act_tl.php", "token", RV.token));
			if (j == null)
				return false;
			// Buying stamina also reports the hi counter into timesAction.
			RV.User.energy = j.getInt("energy");
			RV.User.timesAction.hi = j.getInt("hi");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean bank(int index) {
		try {
			JSONObject j = LUser.data(LBase.Send("act_bank.php", "token", RV.token, "index", index + ""));
			if (j == null)
				return false;
			RV.User.gem = j.getInt("gem");
			// index picks the reward step; the jijing array comes back whole.
			RV.User.timesAction.jijing = LUser.ints(j.getJSONArray("jijing"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean bankOpen() {
		try {
			JSONObject j = LUser.data(LBase.Send("act_bank_open.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.gem = j.getInt("gem");
			RV.User.openBank = j.getInt("openBank");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** type 3 buys one date. */
	public static boolean exchange(int type) {
		try {
			JSONObject j = LUser.data(LBase.Send("act_exchange.php", "token", RV.token, "type", type + ""));
			if (j == null)
				return false;
			RV.User.gem = j.getInt("gem");
			// dateTimes is written before the goods, so a reply without goodItems still keeps the
			// new date count.
			RV.User.dateTimes = j.getInt("dateTimes");
			RV.User.readGoodS(j.getJSONObject("goodItems"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The server picks the claimable day. */
	public static DGet seven() {
		try {
			JSONObject j = LUser.data(LBase.Send("act_seven.php", "token", RV.token));
			if (j == null)
				return null;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.timesAction.seven = LUser.ints(j.getJSONArray("seven"));
			return new DGet(j.getJSONArray("gitem"));
		} catch (Exception e) {
			return null;
		}
	}

	/** day is 1-based. */
	public static boolean sgin(int day) {
		try {
			JSONObject j = LUser.data(LBase.Send("act_sign.php", "token", RV.token, "day", day + ""));
			if (j == null)
				return false;
			// day 1 is the first entry of RV.sgin; the reply carries the whole sgin state array.
			RV.User.sgin = LUser.ints(j.getJSONArray("sgin"));
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.gem = j.getInt("gem");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean fp() {
		try {
			JSONObject j = LUser.data(LBase.Send("act_fp.php", "token", RV.token));
			if (j == null)
				return false;
			// fp also changes itemMax, so the bag size is refreshed with it.
			RV.User.fp = j.getInt("fp");
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.itemMax = j.getInt("itemMax");
			RV.User.gem = j.getInt("gem");
			RV.User.money = j.getInt("money");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean dfp() {
		try {
			JSONObject j = LUser.data(LBase.Send("act_dfp.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.dfp = j.getInt("dfp");
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.gem = j.getInt("gem");
			RV.User.money = j.getInt("money");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
