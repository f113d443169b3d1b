/*
 * Builds request URLs and performs the login that fills the client's shared tables. Send is the
 * path every request takes. Login stores the token and server time and replaces every
 * configuration list in RV plus the player record. Create registers a character on the server
 * chosen by the last Login, and failures come back as a DJo with code -1 from fail, so callers
 * read msg either way.
 */
package game.logic;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import game.data.DActivityCof;
import game.data.DActor;
import game.data.DBank;
import game.data.DDayTask;
import game.data.DEquipCof;
import game.data.DGemCof;
import game.data.DGet;
import game.data.DItemCof;
import game.data.DJo;
import game.data.DLetter;
import game.data.DMade;
import game.data.DNotice;
import game.data.DPayGoods;
import game.data.DScoreShop;
import game.data.DServer;
import game.data.DSgin;
import game.data.DSuit;
import game.data.DVip;
import game.root.RV;
import meltera.rt.IWeb;

public class LBase {
	/** GET RV.baseUrl+php with the key/value pairs; the answer {code,msg,data}, or null. */
	public static JSONObject Send(String php, String... kv) {
		try {
			// Pairs are read two at a time and an odd last key is dropped. Only values are
			// URL-encoded, e.g. ("token","a b") appends token=a+b; a null value makes encode throw
			// and the catch returns null.
			StringBuilder sb = new StringBuilder(RV.baseUrl + php + "?");
			for (int i = 0; i + 1 < kv.length; i += 2)
				sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			return IWeb.getJsonObj(sb.toString());
		} catch (Exception e) {
			return null;
		}
	}

	static DJo fail(String msg) {
		try {
			// No data key, so the resulting json is null.
			return new DJo(new JSONObject().put("code", -1).put("msg", msg));
		} catch (Exception e) {
			return null;
		}
	}

	/** Code 1: everything loaded; 201: no character on this server yet. */
	public static DJo Login(DServer s) {
		// Stored before the request so Create can reuse the server after a 201 answer.
		RV.selectServer = s;
		JSONObject jo = Send("login.php", "oneid", RV.save.oneID, "sdk_token", RV.sdkToken, "sid", s.id + "");
		if (jo == null)
			return fail("_(:з」∠网络异常，请稍候再试");
		DJo dJo = new DJo(jo);
		// Any code other than 1, such as 201, is handed back untouched for the caller to act on.
		if (dJo.code != 1)
			return dJo;
		try {
			JSONObject j = dJo.json;
			RV.token = j.getString("token");
			// The server time replaces the local count that MainActivity's timer keeps advancing.
			RV.time = j.getLong("time");
			JSONArray ja = j.getJSONArray("itemCofs");
			// Each table gets a fresh list before filling, so a parse error midway leaves a
			// partial list with every earlier table already replaced.
			RV.itemCofs = new ArrayList<DItemCof>();
			for (int i = 0; i < ja.length(); i++)
				RV.itemCofs.add(new DItemCof(ja.getJSONObject(i)));
			ja = j.getJSONArray("equipCofs");
			RV.equipCofs = new ArrayList<DEquipCof>();
			for (int i = 0; i < ja.length(); i++)
				RV.equipCofs.add(new DEquipCof(ja.getJSONObject(i)));
			ja = j.getJSONArray("gemCofs");
			RV.gemCofs = new ArrayList<DGemCof>();
			for (int i = 0; i < ja.length(); i++)
				RV.gemCofs.add(new DGemCof(ja.getJSONObject(i)));
			ja = j.getJSONArray("suits");
			RV.suits = new ArrayList<DSuit>();
			for (int i = 0; i < ja.length(); i++)
				RV.suits.add(new DSuit(ja.getJSONObject(i)));
			ja = j.getJSONArray("vips");
			RV.vips = new ArrayList<DVip>();
			for (int i = 0; i < ja.length(); i++)
				RV.vips.add(new DVip(ja.getJSONObject(i)));
			ja = j.getJSONArray("made");
			RV.made = new ArrayList<DMade>();
			for (int i = 0; i < ja.length(); i++)
				RV.made.add(new DMade(ja.getJSONObject(i)));
			ja = j.getJSONArray("notices");
			RV.notices = new ArrayList<DNotice>();
			for (int i = 0; i < ja.length(); i++)
				RV.notices.add(new DNotice(ja.getJSONObject(i)));
			ja = j.getJSONArray("dayTasks");
			RV.dayTasks = new ArrayList<DDayTask>();
			for (int i = 0; i < ja.length(); i++)
				RV.dayTasks.add(new DDayTask(ja.getJSONObject(i)));
			ja = j.getJSONArray("sgin");
			RV.sgin = new ArrayList<DSgin>();
			for (int i = 0; i < ja.length(); i++)
				RV.sgin.add(new DSgin(ja.getJSONObject(i)));
			ja = j.getJSONArray("seven");
			RV.seven = new ArrayList<DGet>();
			for (int i = 0; i < ja.length(); i++)
				RV.seven.add(new DGet(ja.getJSONArray(i)));
			ja = j.getJSONArray("dateB");
			RV.dateB = new ArrayList<int[]>();
			for (int i = 0; i < ja.length(); i++) {
				// Each inner array is copied into its own int[], so rows may differ in length.
				int[] b = new int[ja.getJSONArray(i).length()];
				for (int k = 0; k < b.length; k++)
					b[k] = ja.getJSONArray(i).getInt(k);
				RV.dateB.add(b);
			}
			// Only the item list of the DGet is kept.
			RV.lbs = new DGet(j.getJSONArray("lbs")).list;
			RV.bank = new DBank(j.getJSONArray("bank"));
			RV.pvpshop = new DScoreShop(j.getJSONArray("pvpshop"));
			RV.towershop = new DScoreShop(j.getJSONArray("towershop"));
			RV.activityCof = new DActivityCof(j.getJSONArray("activity"));
			ja = j.getJSONArray("payGoods");
			RV.payGoods = new ArrayList<DPayGoods>();
			for (int i = 0; i < ja.length(); i++)
				RV.payGoods.add(new DPayGoods(ja.getJSONObject(i)));
			JSONObject f = j.getJSONObject("face");
			RV.face = new HashMap<String, String>();
			for (Iterator<String> it = f.keys(); it.hasNext();) {
				String k = it.next();
				RV.face.put(k, f.getString(k));
			}
			RV.User = new DActor(j.getJSONObject("user"));
			ja = j.getJSONArray("letters");
			RV.letters = new ArrayList<DLetter>();
			for (int i = 0; i < ja.length(); i++)
				RV.letters.add(new DLetter(ja.getJSONObject(i)));
			ja = j.getJSONArray("tvs");
			RV.tvs = new ArrayList<String>();
			for (int i = 0; i < ja.length(); i++)
				RV.tvs.add(ja.getString(i));
		} catch (Exception e) {
			e.printStackTrace();
			return fail("_(:з」∠数据异常，请稍候再试");
		}
		// On success the original reply, with code 1, is returned.
		return dJo;
	}

	/** Creates the character on RV.selectServer; choice is the star (1-4). Never null. */
	public static DJo Create(String name, int choice) {
		// Needs a prior Login to have set RV.selectServer.
		JSONObject jo = Send("create_user.php", "oneid", RV.save.oneID, "sdk_token", RV.sdkToken, "sid",
				RV.selectServer.id + "", "name", name, "choice", choice + "");
		return jo == null ? fail("_(:з」∠网络异常，请稍候再试") : new DJo(jo);
	}
}
