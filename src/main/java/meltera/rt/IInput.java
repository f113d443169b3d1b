package meltera.rt;

import android.view.MotionEvent;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Touch and Back state for one frame. The UI thread queues events with onTouch/onBack; beginFrame
 * applies a run of moves, or one down, or one up, so each down and up is seen by exactly one frame.
 */
public class IInput {
	public static boolean OnTouchDown, OnTouchMove, OnTouchUp, BackButton;
	public static int TouchX, TouchY, TouchDX, TouchDY;
	private static final ConcurrentLinkedQueue<float[]> events = new ConcurrentLinkedQueue<float[]>();
	private static final AtomicInteger backs = new AtomicInteger();

	public static int TouchXG() {
		return (int) (TouchX * IVal.SZoomF);
	}

	public static int TouchYG() {
		return (int) (TouchY * IVal.SZoomF);
	}

	/** action: MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP; x, y in screen px. */
	public static void onTouch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
			events.add(new float[] { action, x, y });
	}

	public static void onBack() {
		backs.incrementAndGet();
	}

	public static void beginFrame() {
		if (backs.get() > 0) {
			backs.decrementAndGet();
			BackButton = true;
		}
		float[] e = events.poll();
		while (e != null) {
			TouchX = (int) (e[1] - IVal.SceneDX);
			TouchY = (int) (e[2] - IVal.SceneDY);
			if (e[0] == MotionEvent.ACTION_DOWN) {
				OnTouchDown = true;
				TouchDX = TouchX;
				TouchDY = TouchY;
				return;
			}
			if (e[0] == MotionEvent.ACTION_UP) {
				OnTouchUp = true;
				return;
			}
			OnTouchMove = true;
			float[] n = events.peek();
			e = n != null && n[0] == MotionEvent.ACTION_MOVE ? events.poll() : null;
		}
	}

	public static void endFrame() {
		OnTouchDown = OnTouchMove = OnTouchUp = BackButton = false;
	}
}
