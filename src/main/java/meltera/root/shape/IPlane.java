/*
 * Adds timed tweens to a mesh. Slide, fade, scale and rotate each keep their own frame counter,
 * step and end value, and update moves every running one on by a frame. The action queue feeds
 * steps into the same slide, scale and rotate channels, plus a wait counter. It starts the next
 * step only when the current step's channel has run out, and goes back to the first step when
 * actionLoop is set.
 */
package meltera.root.shape;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import meltera.rt.IVal;

/**
 * A drawable with per-frame tweens. Slide, fade, scale and rotate each have their own channel and
 * run at once; the action queue runs its steps one after another on those channels.
 */
public abstract class IPlane extends IMesh {
	public enum action { move, zoom, rotate, wait }

	public boolean actionLoop;
	private int sF, fF, zF, rF, wF, spin;
	private float sX, sY, sDX, sDY, fD, zDX, zDY, rD;
	private int eX, eY;
	private float eO, eZX, eZY, eR;
	private final ArrayList<Object[]> acts = new ArrayList<Object[]>();
	private int act;
	private action cur;

	public IPlane setZ(int z) {
		this.z = z;
		// Changing z makes the plane box re-sort its draw order.
		IVal.xgMain.sb.set_zs();
		return this;
	}

	public void slideTo(int x, int y, int frames) {
		eX = x;
		eY = y;
		sF = frames;
		if (sF == 0) {
			this.x = x;
			this.y = y;
			return;
		}
		sX = this.x;
		sY = this.y;
		// The per-frame step is a float. Going from 0 to 10 over 3 frames moves 3.33 a frame,
		// which gives x 3, then 6, then exactly 10 on the last frame.
		sDX = (x - sX) / frames;
		sDY = (y - sY) / frames;
	}

	/** Fading in shows a hidden plane (masks are made hidden and faded in). */
	public void fadeTo(float opacity, int frames) {
		if (opacity > 0)
			visible = true;
		eO = opacity;
		fF = frames;
		if (fF == 0)
			this.opacity = opacity;
		else
			fD = (opacity - this.opacity) / frames;
	}

	public void fade(float from, float to, int frames) {
		opacity = from;
		fadeTo(to, frames);
	}

	public void scaleTo(float zx, float zy, int frames) {
		eZX = zx;
		eZY = zy;
		zF = frames;
		if (zF == 0) {
			zoomX = zx;
			zoomY = zy;
			return;
		}
		zDX = (zx - zoomX) / frames;
		zDY = (zy - zoomY) / frames;
	}

	public void rotateTo(float angle, int frames) {
		eR = angle;
		rF = frames;
		if (rF == 0)
			this.angle = angle;
		else
			rD = (angle - this.angle) / frames;
	}

	public void startRotate(int speed) {
		spin = speed;
	}

	/**
	 * The last argument is the step's frame count. A move with five values first jumps to the
	 * first pair, then slides to the second.
	 */
	public void addAction(action a, float... args) {
		acts.add(new Object[] { a, args });
	}

	public void endAction() {
		acts.clear();
		act = 0;
		cur = null;
		wF = 0;
		actionLoop = false;
	}

	public boolean isAnim() {
		return sF > 0 || fF > 0 || zF > 0 || rF > 0 || !acts.isEmpty();
	}

	private boolean busy() {
		if (cur == null)
			return false;
		switch (cur) {
		case move: return sF > 0;
		case zoom: return zF > 0;
		case rotate: return rF > 0;
		default: return wF > 0;
		}
	}

	private void nextAction() {
		// A step counts as busy while its channel runs, so a direct slideTo, scaleTo or rotateTo
		// on the same channel also holds the queue.
		if (acts.isEmpty() || busy())
			return;
		if (act >= acts.size()) {
			if (!actionLoop) {
				endAction();
				return;
			}
			act = 0;
		}
		Object[] o = acts.get(act++);
		cur = (action) o[0];
		float[] a = (float[]) o[1];
		int f = (int) a[a.length - 1];
		switch (cur) {
		case move:
			if (a.length >= 5) {
				x = (int) a[0];
				y = (int) a[1];
				slideTo((int) a[2], (int) a[3], f);
			} else
				slideTo((int) a[0], (int) a[1], f);
			break;
		case zoom: scaleTo(a[0], a[1], f); break;
		case rotate: rotateTo(a[0], f); break;
		default: wF = f;
		}
	}

	/** Advances the tweens and the action queue by one frame. */
	public void update(GL10 gl) {
		nextAction();
		if (sF > 0) {
			sX += sDX;
			sY += sDY;
			// The last frame snaps to the end value, so rounding in the float steps never leaves
			// the plane short of its target.
			x = --sF == 0 ? eX : (int) sX;
			y = sF == 0 ? eY : (int) sY;
		}
		if (fF > 0)
			opacity = --fF == 0 ? eO : opacity + fD;
		if (zF > 0) {
			zoomX = --zF == 0 ? eZX : zoomX + zDX;
			zoomY = zF == 0 ? eZY : zoomY + zDY;
		}
		if (rF > 0)
			angle = --rF == 0 ? eR : angle + rD;
		// Spin adds to the angle every frame, on top of any rotate tween, until dispose resets it.
		angle += spin;
		if (wF > 0)
			wF--;
	}

	public void dispose() {
		sF = fF = zF = rF = spin = 0;
		endAction();
	}
}
