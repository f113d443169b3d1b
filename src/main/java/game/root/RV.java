/*
 * Holds the static globals that every scene and window reads and writes directly. Nothing here is
 * initialised beyond eNumber, so each field is null, false or zero until startup or login code
 * assigns it.
 */
package game.root;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

import game.data.DActivityCof;
import game.data.DActor;
import game.data.DBank;
import game.data.DBattle;
import game.data.DDayTask;
import game.data.DEquipCof;
import game.data.DFileList;
import game.data.DGemCof;
import game.data.DGet;
import game.data.DItemCof;
import game.data.DLetter;
import game.data.DMFrame;
import game.data.DMade;
import game.data.DNotice;
import game.data.DPayGoods;
import game.data.DRank;
import game.data.DSMS;
import game.data.DSave;
import game.data.DScoreShop;
import game.data.DServer;
import game.data.DServerCof;
import game.data.DSgin;
import game.data.DStory;
import game.data.DSuit;
import game.data.DVip;
import game.logic.LTeach;
import game.story.PCanvs;
import meltera.rt.IParticle;

public class RV {
	// platform / startup (MainActivity)
	public static Activity activity;
	public static String SDPath;
	public static boolean IsSD;
	public static int VersionCode;
	public static String ConfigUrl;
	public static Bitmap Mask;
	public static Bitmap[] ItemBack;
	public static IParticle TouchParticle;
	public static Map<String, Bitmap> cacheBitmap;
	public static Map<String, String> face;
	/**
	 * Holds tutorial step indexes (teachIndex) and the battle toggles battleAuto and battleSpeed.
	 * Save() persists them.
	 */
	public static DSave save;
	public static LTeach teach;
	/**
	 * The single RT queue. Windows queue events on it, and their EEvent runs only when its update
	 * is called.
	 */
	public static RT rTask;
	public static DFileList fileList;

	// session
	public static DServerCof serverCof;
	public static DServer selectServer;
	public static String baseUrl;
	public static String token;
	public static String sdkToken;
	public static long time;
	public static String eNumber = "";
	/**
	 * The logged-in player. The shop reads money and gem, the picker reads item, and battle reads
	 * ability and pvpScore.
	 */
	public static DActor User;

	// config lists
	public static List<DItemCof> itemCofs;
	public static List<DEquipCof> equipCofs;
	public static List<DGemCof> gemCofs;
	public static List<DSuit> suits;
	public static List<DNotice> notices;
	/**
	 * Its acts array gives SActivity its leading tabs, in order.
	 */
	public static DActivityCof activityCof;
	public static List<DMade> made;
	public static List<DVip> vips;
	public static List<DDayTask> dayTasks;
	public static List<DGet> seven;
	public static List<DSgin> sgin;
	public static List<DGet.item> lbs;
	public static DBank bank;
	public static List<DPayGoods> payGoods;
	public static DScoreShop pvpshop;
	public static DScoreShop towershop;
	public static List<int[]> dateB;

	// player lists
	public static List<DLetter> letters;
	public static List<DRank> rankA, rankC, rankP;
	public static List<String> tvs;

	// chapter data (loaded by DActor)
	public static DSMS hi;
	public static DMFrame[] HiFs;
	public static DMFrame Frame;
	public static DSMS SMS;
	public static DStory Story;
	/**
	 * In battle mode 1 the opponent is looked up here by the frame's typeId.
	 */
	public static DBattle Battle;
	public static DMFrame dateFrame;
	public static DStory date;
	public static PCanvs StoryCanvas;

	// flags and routing
	public static boolean NoThouch;
	public static boolean isEXIT;
	public static boolean isDate;
	public static boolean isRember;
	public static boolean isHi;
	public static boolean isShow;
	public static boolean isNotice;
	public static boolean isFMission;
	public static boolean isPay;
	public static boolean isShowPay;
	/**
	 * The only field here marked volatile, so its writes become visible across threads without a
	 * lock.
	 */
	public static volatile boolean letterLock;
	public static int goChapIndex;
	public static int HiChoice;
}
