package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A progress bar: the back image with the fill image cut to value/max above it, centred on it.
 * dir 0 fills left to right, 3 bottom to top.
 */
public class IScrollbar {
	public int dir;
	private final ISprite back, fill;
	private final Bitmap img;
	private int value, max, shownDir;
	private boolean dirty;

	public IScrollbar(Bitmap back, Bitmap fill, int value, int max) {
		this.back = new ISprite(back);
		img = fill;
		this.fill = new ISprite(IBitmap.CBitmap(fill.getWidth(), fill.getHeight()));
		setX(0);
		setY(0);
		setValue(value, max);
		updateValue();
	}

	/** Only stores the value (any thread); update() redraws. */
	public void setValue(int value, int max) {
		this.value = value;
		this.max = max;
		dirty = true;
	}

	public void update() {
		if (dirty || shownDir != dir)
			updateValue();
	}

	public void updateValue() {
		dirty = false;
		shownDir = dir;
		float r = max > 0 ? Math.max(0, Math.min(1, value / (float) max)) : 0;
		int w = img.getWidth(), h = img.getHeight();
		Rect s = dir == 3 ? new Rect(0, h - (int) (h * r), w, h) : new Rect(0, 0, (int) (w * r), h);
		fill.clearBitmap();
		new Canvas(fill.getBitmap()).drawBitmap(img, s, s, null);
		fill.updateBitmap();
	}

	public void setX(int x) {
		back.x = x;
		fill.x = x + (back.width - fill.width) / 2;
	}

	public void setY(int y) {
		back.y = y;
		fill.y = y + (back.height - fill.height) / 2;
	}

	/** Like IButton.setZ: the fill is moved so that it ends up after the back. */
	public void setZ(int z) {
		boolean up = z > back.z;
		if (up)
			fill.setZ(z);
		back.setZ(z);
		if (!up)
			fill.setZ(z);
	}

	public int getX() {
		return back.x;
	}

	public int getY() {
		return back.y;
	}

	public int width() {
		return back.width;
	}

	public int height() {
		return back.height;
	}

	public void SetVisible(boolean v) {
		back.visible = fill.visible = v;
	}

	public void dispose() {
		back.dispose();
		fill.dispose();
		img.recycle();
	}
}
