package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Random;

/**
 * Sprite particles. Mode 0 emits without end at random points of rect, each particle travelling
 * line px (dir 0 up, 1 down) while it fades in and out over life frames; the owner calls update()
 * each frame. Mode 1 is a burst from (x, y) out to radii, started by play() (or update()), which
 * runs by itself on the sprites' tweens.
 */
public class IParticle {
	public int x, y, dir, line, radii = 100;
	public Rect rect = new Rect(0, 0, 540, 960);
	private ISprite[] ps = new ISprite[0];
	private int[] age;
	private int life, mode, z;
	private IViewport vp;
	private final Random rand = new Random();

	public IParticle(Bitmap[] imgs, int count, int life, int mode, IViewport vp) {
		changeParticle(imgs, count, life, mode, vp);
	}

	/** Starts over with new images and numbers; a null vp keeps the current one. */
	public void changeParticle(Bitmap[] imgs, int count, int life, int mode, IViewport vp) {
		dispose();
		if (vp != null)
			this.vp = vp;
		this.life = Math.max(life, 1);
		this.mode = mode;
		ps = new ISprite[count];
		age = new int[count];
		for (int i = 0; i < count; i++) {
			Bitmap b = imgs[rand.nextInt(imgs.length)];
			ps[i] = this.vp == null ? new ISprite(b) : new ISprite(b, this.vp);
			ps[i].visible = false;
			age[i] = -rand.nextInt(this.life);
		}
		setZ(z);
	}

	public void play() {
		for (ISprite p : ps) {
			double a = rand.nextDouble() * Math.PI * 2, r = radii * (0.3 + 0.7 * rand.nextDouble());
			p.x = x - p.width / 2;
			p.y = y - p.height / 2;
			p.visible = true;
			p.slideTo(p.x + (int) (Math.cos(a) * r), p.y + (int) (Math.sin(a) * r), life);
			p.fade(1, 0, life);
		}
	}

	public void update() {
		if (mode == 1) {
			play();
			return;
		}
		for (int i = 0; i < ps.length; i++) {
			ISprite p = ps[i];
			if (++age[i] > life) {
				age[i] = 0;
				p.x = rect.left + rand.nextInt(Math.max(rect.width(), 1)) - p.width / 2;
				p.y = rect.top + rand.nextInt(Math.max(rect.height(), 1)) - p.height / 2;
			}
			p.visible = age[i] > 0;
			if (age[i] > 0) {
				p.opacity = (float) Math.sin(Math.PI * age[i] / life);
				p.y += (dir == 1 ? 1 : -1) * (line * age[i] / life - line * (age[i] - 1) / life);
			}
		}
	}

	public void setZ(int z) {
		this.z = z;
		for (ISprite p : ps)
			p.setZ(z);
	}

	/** Removes the sprites; the images belong to the caller. */
	public void dispose() {
		for (ISprite p : ps)
			p.disposeMin();
		ps = new ISprite[0];
	}
}
