/*
 * Player settings kept in the Android SharedPreferences file "save": Save writes every field and
 * commits, and Load reads them back with defaults. The two tl flags are keyed by RV.selectServer's
 * id, so they are saved or loaded only while a server is selected, and each server keeps its own
 * values. teachIndex is created with 10 slots if null, and each slot is stored under its own key.
 */
package game.data;

import android.app.Activity;
import android.content.SharedPreferences;

import game.root.RV;

public class DSave {
	public int server_index;
	public String oneID;
	public int res_ver;
	public boolean night_tl, noon_tl;
	public boolean faceTouch;
	public int lotteryTime;
	public int[] teachIndex;
	public int kq;
	public boolean findPay;
	public int music;// 0 开 1关
	public int sound;// 0 开 1关
	public int battleSpeed;// 0 正常 1加速
	public int battleAuto;// 0 正常 1自动

	public DSave() {
		super();
		// -1 for no server chosen and no resource version, matching the defaults Load uses.
		server_index = -1;
		res_ver = -1;
		oneID = "";
	}

	// 保存数据
	public void Save() {
		SharedPreferences s = RV.activity.getSharedPreferences("save", Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		e.putInt("server_index", this.server_index);
		e.putString("oneID", this.oneID);
		e.putInt("res_ver", this.res_ver);
		// 只有选定服务器时才按服务器保存
		if (RV.selectServer != null) {
			e.putBoolean("noon_tl_" + RV.selectServer.id, this.noon_tl);
			e.putBoolean("night_tl_" + RV.selectServer.id, this.night_tl);
		}
		e.putBoolean("faceTouch", this.faceTouch);
		e.putInt("lotteryTime", this.lotteryTime);
		// Creating the array here lets Save run before Load; each slot is stored as "teachIndex"
		// followed by its index.
		if (this.teachIndex == null) {
			this.teachIndex = new int[10];
		}
		for (int i = 0; i < this.teachIndex.length; i++) {
			e.putInt("teachIndex" + i, this.teachIndex[i]);
		}
		e.putInt("kq", this.kq);
		e.putBoolean("findPay", this.findPay);
		e.putInt("music", this.music);
		e.putInt("sound", this.sound);
		e.putInt("battleSpeed", this.battleSpeed);
		e.putInt("battleAuto", this.battleAuto);
		// commit writes synchronously before returning.
		e.commit();
	}

	// 读取数据
	public void Load() {
		SharedPreferences s = RV.activity.getSharedPreferences("save", Activity.MODE_PRIVATE);
		this.server_index = s.getInt("server_index", -1);
		// Load's default for oneID is the text "null", while the constructor uses an empty string.
		this.oneID = s.getString("oneID", "null");
		this.res_ver = s.getInt("res_ver", -1);
		this.oneID.equals("null");
		if (RV.selectServer != null) {
			this.night_tl = s.getBoolean("night_tl_" + RV.selectServer.id, false);
			this.noon_tl = s.getBoolean("noon_tl_" + RV.selectServer.id, false);
		}
		this.faceTouch = s.getBoolean("faceTouch", false);// 头像摸摸
		this.lotteryTime = s.getInt("lotteryTime", 0);// 免费抽奖时间
		if (this.teachIndex == null) {
			this.teachIndex = new int[10];
		}
		for (int i = 0; i < this.teachIndex.length; i++) {
			this.teachIndex[i] = s.getInt("teachIndex" + i, 0);
		}
		this.kq = s.getInt("kq", 0);
		this.findPay = s.getBoolean("findPay", false);
		// music and sound default to 1, which the field comments mark as off.
		this.music = s.getInt("music", 1);
		this.sound = s.getInt("sound", 1);
		this.battleSpeed = s.getInt("battleSpeed", 0);
		this.battleAuto = s.getInt("battleAuto", 0);
	}
}
