/*
 * Player actions against the game server. Each method sends RV.token and its arguments through
 * LBase.Send, passes the reply through data, then copies named fields into RV.User, RV.Frame or
 * RV's rank lists. Methods that grant items return a DGet from the gitem array after all state is
 * written, so a caller holding one can redraw from RV.User at once. ints converts the int arrays
 * these replies carry, and LActive reuses both helpers.
 */
package game.logic;

import cedong.time.games.muse.MainActivity;

import game.data.DGet;
import game.data.DJewel;
import game.data.DJo;
import game.data.DMFrame;
import game.data.DRank;
import game.data.DTaskItem;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player actions. Each method returns false, null or -1 on a missing answer, a code other than 1
 * (after showing its msg) or a missing field; fields written before the failing one stay written.
 */
public class LUser {
	/**
	 * A null reply gives null with no message. Any other code shows msg through
	 * MainActivity.ShowToast, which posts to the main thread, so this works from worker threads. A
	 * code-1 reply lacking msg or data also gives null, silently.
	 */
	public static JSONObject data(JSONObject jo) {
		if (jo == null)
			return null;
		DJo dJo = new DJo(jo);
		if (dJo.code != 1) {
			MainActivity.ShowToast(dJo.msg);
			return null;
		}
		return dJo.json;
	}

	/**
	 * Throws on the first element that is not an int; an empty array gives an empty int[].
	 */
	public static int[] ints(JSONArray ja) throws JSONException {
		int[] r = new int[ja.length()];
		for (int i = 0; i < r.length; i++)
			r[i] = ja.getInt(i);
		return r;
	}

	public static boolean MissionAdd(int findex, int id) {
		try {
			JSONObject j = data(LBase.Send("mission_add.php", "token", RV.token, "findex", findex + "", "id", id + ""));
			if (j == null)
				return false;
			RV.User.gem = j.getInt("gem");
			// t is the stage's remaining daily attempts; an id not in RV.Frame makes findData
			// return null and the call report false after gem is written.
			RV.Frame.findData(id).timesNow = j.getInt("t");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** type 0 = played, 1 = quick clear, 2 = quick clear ×10; score is the stars. */
	public static DGet MissionComplete(int findex, int id, int type, int score) {
		try {
			JSONObject j = data(LBase.Send("mission_complete.php", "token", RV.token, "findex", findex + "", "id", id + "",
					"type", type + "", "score", score + ""));
			if (j == null)
				return null;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.money = j.getInt("money");
			RV.User.gem = j.getInt("gem");
			RV.User.energy = j.getInt("energy");
			RV.User.expNow = j.getInt("expNow");
			RV.User.expMax = j.getInt("expMax");
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			// Stage fields come last: t becomes the remaining attempts and s the stars, and an id
			// missing from RV.Frame fails here with currencies and day tasks already applied.
			DMFrame.data d = RV.Frame.findData(id);
			d.timesNow = j.getInt("t");
			d.score = j.getInt("s");
			return new DGet(j.getJSONArray("gitem"));
		} catch (Exception e) {
			return null;
		}
	}

	/** A won gig (SBattle mode 5); score is the stars. */
	public static boolean noticeComplete(int id, int score) {
		try {
			JSONObject j = data(LBase.Send("notice_complete.php", "token", RV.token, "id", id + "", "score", score + ""));
			if (j == null)
				return false;
			// Only money and day-task progress come back; no reward list.
			RV.User.money = j.getInt("money");
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean levelUp() {
		try {
			JSONObject j = data(LBase.Send("user_levelup.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.level = j.getInt("level");
			RV.User.expNow = j.getInt("expNow");
			RV.User.expMax = j.getInt("expMax");
			RV.User.energy = j.getInt("energy");
			RV.User.energyMax = j.getInt("energyMax");
			RV.User.ability = j.getInt("ability");
			// pow is replaced as a whole.
			RV.User.pow = ints(j.getJSONArray("pow"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** type 0 wears one in slot part, 1 takes it off. */
	public static boolean equip(String one, String part, int type) {
		try {
			JSONObject j = data(LBase.Send("equip_change.php", "token", RV.token, "one", one, "part", part, "type", type + ""));
			if (j == null)
				return false;
			// Equipment, bag and derived stats are all refreshed, since wearing or removing
			// changes ability and the pow bonuses.
			RV.User.readEquip(j.getJSONObject("equip"));
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.ability = j.getInt("ability");
			RV.User.readPowAdd(j.getJSONArray("powAdd"));
			RV.User.readPowPercent(j.getJSONArray("powPercent"));
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean goDate() {
		try {
			JSONObject j = data(LBase.Send("date_go.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.dateTimes = j.getInt("dateTimes");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean buyGoods(int id) {
		try {
			JSONObject j = data(LBase.Send("tower_buy.php", "token", RV.token, "id", id + ""));
			if (j == null)
				return false;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.towerScore = j.getInt("towerScore");
			// towerShop is replaced whole alongside the score spent.
			RV.User.towerShop = ints(j.getJSONArray("towerShop"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean updateTowerShop() {
		try {
			JSONObject j = data(LBase.Send("tower_shop_update.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.gem = j.getInt("gem");
			RV.User.towerShop = ints(j.getJSONArray("towerShop"));
			RV.User.readGoodS(j.getJSONObject("goodItems"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** type 0 sets gem one into slot index of part, 1 removes it. */
	public static boolean equipjw(String part, String index, String one, int type) {
		try {
			JSONObject j = data(LBase.Send("jewel_equip.php", "token", RV.token, "part", part, "index", index, "one", one,
					"type", type + ""));
			if (j == null)
				return false;
			// j.get accepts whatever JSON type the jewel value is and leaves its parsing to
			// DJewel.
			RV.User.jewel = new DJewel(j.get("jewel"));
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.readPowAdd(j.getJSONArray("powAdd"));
			RV.User.readPowPercent(j.getJSONArray("powPercent"));
			RV.User.ability = j.getInt("ability");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** type 1 = evolve, 2 = strengthen by feeding ones (their one keys, comma-separated). */
	public static boolean equipQh(String one, int type, String ones) {
		try {
			// ones is sent unchanged, e.g. "12,15" feeds two pieces when type is 2.
			JSONObject j = data(LBase.Send("equip_qh.php", "token", RV.token, "one", one, "type", type + "", "ones", ones));
			if (j == null)
				return false;
			RV.User.readEquip(j.getJSONObject("equip"));
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.money = j.getInt("money");
			RV.User.ability = j.getInt("ability");
			RV.User.readPowAdd(j.getJSONArray("powAdd"));
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean buyHi(int choice, int type) {
		try {
			JSONObject j = data(LBase.Send("hi_buy.php", "token", RV.token, "choice", choice + "", "type", type + ""));
			if (j == null)
				return false;
			RV.User.gem = j.getInt("gem");
			// goodwill, gExpNow and gExpMax are each replaced whole.
			RV.User.goodwill = ints(j.getJSONArray("goodwill"));
			RV.User.gExpNow = ints(j.getJSONArray("gExpNow"));
			RV.User.gExpMax = ints(j.getJSONArray("gExpMax"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean goHi() {
		try {
			// Sends RV.HiChoice rather than a parameter, so that field must be set before calling.
			JSONObject j = data(LBase.Send("hi_go.php", "token", RV.token, "choice", RV.HiChoice + ""));
			if (j == null)
				return false;
			RV.User.hi = j.getInt("hi");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The end of a greeting (SSMS in Hi mode): score is the raw chat score for star choice. */
	public static DGet hiComplete(int choice, int score) {
		try {
			// choice is sent as given, independent of RV.HiChoice.
			JSONObject j = data(LBase.Send("hi_complete.php", "token", RV.token, "choice", choice + "", "score", score + ""));
			if (j == null)
				return null;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.goodwill = ints(j.getJSONArray("goodwill"));
			RV.User.gExpNow = ints(j.getJSONArray("gExpNow"));
			RV.User.gExpMax = ints(j.getJSONArray("gExpMax"));
			RV.User.expNow = j.getInt("expNow");
			RV.User.expMax = j.getInt("expMax");
			return new DGet(j.getJSONArray("gitem"));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean equipAqh() {
		try {
			JSONObject j = data(LBase.Send("equip_aqh.php", "token", RV.token));
			if (j == null)
				return false;
			// The bag is not re-read here, unlike equipQh.
			RV.User.readEquip(j.getJSONObject("equip"));
			RV.User.money = j.getInt("money");
			RV.User.ability = j.getInt("ability");
			RV.User.readPowAdd(j.getJSONArray("powAdd"));
			RV.User.readPowPercent(j.getJSONArray("powPercent"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** type 1 = battle won, 2 = sweep. */
	public static DGet goTower(int type) {
		try {
			JSONObject j = data(LBase.Send("tower_go.php", "token", RV.token, "type", type + ""));
			if (j == null)
				return null;
			RV.User.readItems(j.getJSONArray("item"));
			// Floor, best floor and score are written after the bag; the floor's rewards come back
			// as the DGet.
			RV.User.towerIndex = j.getInt("towerIndex");
			RV.User.towerMax = j.getInt("towerMax");
			RV.User.towerScore = j.getInt("towerScore");
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			return new DGet(j.getJSONArray("gitem"));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean updateTower() {
		try {
			JSONObject j = data(LBase.Send("tower_reset.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.towerIndex = j.getInt("towerIndex");
			// Only towerIndex and towerTimes come back.
			RV.User.towerTimes = j.getInt("towerTimes");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean userItem(int id, int num) {
		try {
			JSONObject j = data(LBase.Send("item_use.php", "token", RV.token, "id", id + "", "num", num + ""));
			if (j == null)
				return false;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.itemMax = j.getInt("itemMax");
			RV.User.money = j.getInt("money");
			RV.User.gem = j.getInt("gem");
			RV.User.energy = j.getInt("energy");
			// Using an item can change bag size, currencies and energy, so all are re-read;
			// goodItems comes last.
			RV.User.readGoodS(j.getJSONObject("goodItems"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean itemClear() {
		try {
			JSONObject j = data(LBase.Send("item_clear.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.readItems(j.getJSONArray("item"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** score is the raw story score; the answer carries the date list of the current character. */
	public static DGet dateComplete(int findex, int id, int score) {
		try {
			JSONObject j = data(LBase.Send("date_complete.php", "token", RV.token, "findex", findex + "", "id", id + "",
					"score", score + ""));
			if (j == null)
				return null;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.goodwill = ints(j.getJSONArray("goodwill"));
			RV.User.gExpNow = ints(j.getJSONArray("gExpNow"));
			RV.User.gExpMax = ints(j.getJSONArray("gExpMax"));
			RV.User.expNow = j.getInt("expNow");
			RV.User.expMax = j.getInt("expMax");
			// The reply key is built from the current character, e.g. choice 2 reads dateData2 and
			// stores RV.User.dateData2. A missing key makes the lookup throw and the call returns
			// null; a choice outside 1 to 4 with a matching key is read but stored nowhere.
			int c = RV.User.choice;
			List<DTaskItem> d = RV.User.readDate(j.getJSONArray("dateData" + c));
			if (c == 1)
				RV.User.dateData1 = d;
			else if (c == 2)
				RV.User.dateData2 = d;
			else if (c == 3)
				RV.User.dateData3 = d;
			else if (c == 4)
				RV.User.dateData4 = d;
			// Day-task progress is read after the date list, so a reply lacking dayTask keeps the
			// new dates.
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			return new DGet(j.getJSONArray("gitem"));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean readLetter(int id) {
		try {
			JSONObject j = data(LBase.Send("letter_read.php", "token", RV.token, "id", id + ""));
			if (j == null)
				return false;
			// Only the bag, money and gems come back; RV.letters is not changed here.
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.money = j.getInt("money");
			RV.User.gem = j.getInt("gem");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** type 1 fills RV.rankC, 2 RV.rankA, 3 RV.rankP. */
	public static boolean readRank(int type) {
		try {
			JSONObject j = data(LBase.Send("rank_list.php", "token", RV.token, "type", type + ""));
			if (j == null)
				return false;
			List<DRank> l = new ArrayList<DRank>();
			JSONArray ja = j.getJSONArray("rank");
			for (int i = 0; i < ja.length(); i++)
				l.add(new DRank(ja.getJSONObject(i)));
			// Any type other than 1 or 2, 0 included, fills RV.rankP; each call replaces the list
			// whole.
			if (type == 1)
				RV.rankC = l;
			else if (type == 2)
				RV.rankA = l;
			else
				RV.rankP = l;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean taskOver(int id) {
		try {
			JSONObject j = data(LBase.Send("task_over.php", "token", RV.token, "id", id + ""));
			if (j == null)
				return false;
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			RV.User.dayTaskAdd = j.getInt("dayTaskAdd");
			RV.User.expNow = j.getInt("expNow");
			RV.User.expMax = j.getInt("expMax");
			RV.User.money = j.getInt("money");
			RV.User.gem = j.getInt("gem");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** id 1..3 is the completion gift. */
	public static DGet taskAdd(int id) {
		try {
			JSONObject j = data(LBase.Send("task_add.php", "token", RV.token, "id", id + ""));
			if (j == null)
				return null;
			RV.User.readItems(j.getJSONArray("item"));
			RV.User.readDayTaskMark(j.getJSONArray("dayTaskMark"));
			RV.User.gem = j.getInt("gem");
			RV.User.money = j.getInt("money");
			return new DGet(j.getJSONArray("gitem"));
		} catch (Exception e) {
			return null;
		}
	}

	/** type 1 starts practice, 3 collects its experience. */
	public static boolean study(int type) {
		try {
			JSONObject j = data(LBase.Send("study.php", "token", RV.token, "type", type + ""));
			if (j == null)
				return false;
			// study is replaced whole, with doStudy and experience, for either type.
			RV.User.study = ints(j.getJSONArray("study"));
			RV.User.doStudy = j.getInt("doStudy");
			RV.User.expNow = j.getInt("expNow");
			RV.User.expMax = j.getInt("expMax");
			RV.User.readDayTask(j.getJSONObject("dayTask"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean studyOver() {
		try {
			JSONObject j = data(LBase.Send("study_over.php", "token", RV.token));
			if (j == null)
				return false;
			// Unlike study, no experience comes back; gems do.
			RV.User.study = ints(j.getJSONArray("study"));
			RV.User.doStudy = j.getInt("doStudy");
			RV.User.gem = j.getInt("gem");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean studyAdd() {
		try {
			JSONObject j = data(LBase.Send("study_add.php", "token", RV.token));
			if (j == null)
				return false;
			RV.User.study = ints(j.getJSONArray("study"));
			// studyTimes is refreshed alongside the gem cost.
			RV.User.studyTimes = j.getInt("studyTimes");
			RV.User.gem = j.getInt("gem");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** True when the server found the payment; it then sends the new pay state. */
	public static boolean findPay() {
		try {
			JSONObject j = data(LBase.Send("pay_find.php", "token", RV.token));
			if (j == null)
				return false;
			// Every paid counter is refreshed before the activities go through
			// LActive.readActivity, which is package-private and reached from the same package.
			RV.User.gem = j.getInt("gem");
			RV.User.vipLevel = j.getInt("vipLevel");
			RV.User.cost = j.getInt("cost");
			RV.User.fp = j.getInt("fp");
			RV.User.dfp = j.getInt("dfp");
			RV.User.mCard = j.getInt("mCard");
			RV.User.mCardMin = j.getInt("mCardMin");
			RV.User.mCardL = j.getInt("mCardL");
			RV.User.mCardMinL = j.getInt("mCardMinL");
			RV.User.mCardAllL = j.getInt("mCardAllL");
			LActive.readActivity(j.getJSONArray("activity"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
