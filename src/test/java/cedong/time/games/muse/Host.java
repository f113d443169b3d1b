package cedong.time.games.muse;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.IVal;
import stub.StubServer;

/** The host's part, shared by Start and the tests: boot, frames, taps, Back; logs toasts, dialogs and scenes. */
public class Host {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
			(p, m, a) -> m.getReturnType() == boolean.class ? false : m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? 0 : null);
	public static MainActivity act;
	public static final List<String> log = new ArrayList<String>();
	static int toasts;
	static AlertDialog dialog;
	static Object scene;

	public static MainActivity boot() {
		StubServer.start();
		RV.isEXIT = false;
		IVal.scene = null;
		log.clear();
		toasts = 0;
		dialog = null;
		scene = null;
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
}
