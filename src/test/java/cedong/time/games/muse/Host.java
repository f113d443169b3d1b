package cedong.time.games.muse;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import game.logic.LTeach;
import game.root.MBase;
import game.root.RV;
import game.scene.SLogin;
import game.scene.SMain;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;
import stub.StubServer;

/** The host's part, shared by Start and the tests: boot, frames, taps, Back; logs toasts, dialogs, tutorial steps and scenes. Then the tests' shared steps. */
public class Host {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
			(p, m, a) -> m.getReturnType() == boolean.class ? false : m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? 0 : null);
	public static MainActivity act;
	public static final List<String> log = new ArrayList<String>();
	static int toasts;
	static AlertDialog dialog;
	static Object scene;
	static Object step;

	public static MainActivity boot() {
		StubServer.start();
		RV.isEXIT = false;
		RV.isFMission = false;
		IVal.scene = null;
		log.clear();
		toasts = 0;
		dialog = null;
		scene = null;
		step = null;
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		IVal.xgMain.onSurfaceCreated(GL, null);
		IVal.xgMain.onSurfaceChanged(GL, 540, 960);
		return act;
	}

	public static void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		IVal.xgMain.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
		watch();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Runs frames until cond holds, at most ms of wall time; returns cond. */
	public static boolean until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
			frame();
		return cond.getAsBoolean();
	}

	public static boolean seen(String text) {
		for (String s : log)
			if (s.contains(text))
				return true;
		return false;
	}

	static void watch() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			print("toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d != dialog) {
			dialog = d;
			print("dialog: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
		}
		Object t = f(RV.teach, "dotitem");
		if (t != step) {
			step = t;
			if (t != null)
				print("teach: " + ((LTeach.titem) t).mag);
		}
		if (IVal.scene != scene) {
			scene = IVal.scene;
			print("scene: " + (scene == null ? null : scene.getClass().getSimpleName()));
		}
	}

	static void print(String s) {
		log.add(s);
		System.out.println(s);
	}

	public static void tap(int x, int y) {
		until(() -> !RV.NoThouch, 5000); // a player waits for the request in flight
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	static void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		act.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * IVal.SZoom + IVal.SceneDX, y * IVal.SZoom + IVal.SceneDY, 0));
		frame();
	}

	/** Taps a top-level button at its centre (game units). */
	public static void tap(IButton b) {
		tap(b.getX() + b.width() / 2, b.getY() + b.height() / 2);
	}

	public static void back() {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
	}

	/** Types text into the input dialog and presses OK. */
	public static void type(String text) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A field of o, private or not. */
	public static Object f(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the IButton held in o's field. */
	public static void tap(Object o, String button) {
		tap((IButton) f(o, button));
	}

	public static void tap(ISprite s) {
		tap(s.x + s.width / 2, s.y + s.height / 2);
	}

	/** Taps a button inside a viewport, where it shows after scrolling. */
	public static void tap(IViewport vp, IButton b) {
		tap(vp.x + vp.ox + b.getX() + b.width() / 2, vp.y + vp.oy + b.getY() + b.height() / 2);
	}

	/** Runs frames until this text was logged (e.g. "toast: ..."), at most 10 s. */
	public static void shows(String text) {
		assertTrue(text, until(() -> seen(text), 10000));
	}

	/** Runs frames until a toast holding this text was shown, at most 10 s. */
	public static void toast(String text) {
		assertTrue(text, until(() -> log.stream().anyMatch(s -> s.startsWith("toast: ") && s.contains(text)), 10000));
	}

	/** Runs frames until the popup in win's field shows; returns it. */
	public static MBase shown(Object win, String popup) {
		MBase p = (MBase) f(win, popup);
		assertTrue(popup, until(() -> p.rund, 5000));
		return p;
	}

	/** Waits for the client's request to the game server's php; returns its parameters. */
	public static Map<String, String> sent(String php) {
		assertTrue(php, until(() -> StubServer.last("/game/" + php) != null, 10000));
		return StubServer.last("/game/" + php);
	}

	/** A fresh stand-in world whose player already has a character. */
	public static void world() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.created = true;
	}

	/** The stand-in's answer data for php, to change before the client asks. */
	public static JSONObject answer(String php) throws Exception {
		return StubServer.world.getJSONObject("api").getJSONObject(php).getJSONObject("data");
	}

	/** Makes php answer found or paid (code 1) with this data: the stand-in answers unpaid, so only a test grants a payment. */
	public static void paid(String php, String data) throws Exception {
		StubServer.world.getJSONObject("api").put(php, new JSONObject().put("code", 1).put("msg", "").put("data", new JSONObject(data)));
	}

	public static JSONObject user() throws Exception {
		return answer("login.php").getJSONObject("user");
	}

	/** Boots to the login screen, past the tutorial. */
	public static SLogin login() {
		boot();
		// a player past the tutorial; the tutorial's tests set their step
		Arrays.fill(RV.save.teachIndex, -1);
		assertTrue(until(() -> IVal.scene instanceof SLogin, 20000));
		return (SLogin) IVal.scene;
	}

	/** Boots, closes the notice with OK and taps Start. */
	public static SLogin start() {
		SLogin s = login();
		tap(f(s, "mNotice"), "ok");
		tap(s, "Login");
		return s;
	}

	/** Logs in, waits for the hub and taps its button with this label; returns the scene then shown. */
	@SuppressWarnings("unchecked")
	public static <T> T hub(String name) {
		start();
		assertTrue(until(() -> IVal.scene instanceof SMain, 20000));
		for (IButton b : (List<IButton>) f(IVal.scene, "buttons"))
			if (name.equals(b.tag)) {
				tap(b);
				break;
			}
		return (T) IVal.scene;
	}

	/** Taps through the story, taking the first reply, until done holds. */
	public static void play(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			if (RV.StoryCanvas.pChoice.isWaiting) {
				frames(25);
				tap(RV.StoryCanvas.pChoice.bList.get(0));
			} else
				tap(270, 300);
			frames(3);
		}
	}
}
