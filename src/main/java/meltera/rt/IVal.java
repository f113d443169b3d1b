package meltera.rt;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import game.scene.SBase;

/** Engine globals. The screen fields are set by IGLMain.onSurfaceChanged. */
public class IVal {
	public static Context context;
	public static SBase scene;
	public static IGLMain xgMain;
	// Bitmap -> GL texture name; used on the GL thread only.
	public static Map<Bitmap, Integer> TMap = new HashMap<Bitmap, Integer>();
	public static boolean DEBUG;
	public static int FPS = 60;
	public static float Space = 1.5f;
	public static int SWidth, SHeight;
	public static int GWidth = 540, GHeight = 960;
	public static float SZoom = 1, SZoomF = 1;
	public static int SceneDX, SceneDY;
	public static float XRATIO, YRATIO, GameDX, GameDY, SLong;
	public static float ZoomBitmap = 1;
}
