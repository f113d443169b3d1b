package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.root.shape.IPlane;

/**
 * A two-image button: the first image normally, the second while a touch that started on it is
 * held. A non-empty title gets a text sprite the size of the button above it. With copyImages the
 * button keeps private copies of its images, so they can be drawn on.
 */
public class IButton {
	public Object tag;
	public int index;
	ISprite back;
	private ISprite text;
	Bitmap b0, b1;
	private boolean down, click;

	public IButton(Bitmap normal, Bitmap pressed) {
		this(normal, pressed, null, null, false);
	}

	public IButton(Bitmap normal, Bitmap pressed, String title, IViewport vp, boolean copyImages) {
		images(normal, pressed, copyImages);
		back = vp == null ? new ISprite(b0) : new ISprite(b0, vp);
		if (title != null && title.length() > 0) {
			Bitmap t = IBitmap.CBitmap(back.width, back.height);
			text = vp == null ? new ISprite(t) : new ISprite(t, vp);
			drawTitle(title);
		}
	}

	private void images(Bitmap normal, Bitmap pressed, boolean copyImages) {
		b0 = copyImages ? normal.copy(Bitmap.Config.ARGB_8888, true) : normal;
		b1 = !copyImages ? pressed : pressed == normal ? b0 : pressed.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Shows the image for the current state. */
	void show() {
		Bitmap b = down && back.isSelected() ? b1 : b0;
		if (back.getBitmap() != b)
			back.setBitmap(b);
	}

	/** Follows the touch; true in the frame a touch that started on the button is released on it. */
	public boolean update() {
		click = false;
		if (!back.visible)
			down = false;
		else if (IInput.OnTouchDown)
			down = back.isSelected();
		else if (IInput.OnTouchUp) {
			click = down && back.isSelected();
			down = false;
		}
		show();
		return click;
	}

	public boolean isClick() {
		return click && back.visible;
	}

	public void setX(int x) {
		if (text != null)
			text.x += x - back.x;
		back.x = x;
	}

	public void setY(int y) {
		if (text != null)
			text.y += y - back.y;
		back.y = y;
	}

	/** Equal z keeps the order of the sorts, so the title is moved so that it ends up after the background. */
	public void setZ(int z) {
		boolean up = z > back.z;
		if (text != null && up)
			text.setZ(z);
		back.setZ(z);
		if (text != null && !up)
			text.setZ(z);
	}

	public int getX() {
		return back.x;
	}

	public int getY() {
		return back.y;
	}

	public int getZ() {
		return back.z;
	}

	public int width() {
		return back.width;
	}

	public int height() {
		return back.height;
	}

	public void setVisible(boolean v) {
		back.visible = v;
		if (text != null)
			text.visible = v;
	}

	public void setOpactiy(float o) {
		back.opacity = o;
		if (text != null)
			text.opacity = o;
	}

	public void setSlide(int x, int y, int frames) {
		if (text != null)
			text.slideTo(x + text.x - back.x, y + text.y - back.y, frames);
		back.slideTo(x, y, frames);
	}

	public void setAction(IPlane.action a, float... args) {
		back.addAction(a, args);
		if (text != null)
			text.addAction(a, args);
	}

	public void setBitmap(Bitmap normal, Bitmap pressed, boolean copyImages) {
		images(normal, pressed, copyImages);
		back.changelBitmap(b0);
	}

	public void drawTitle(String s) {
		drawTitle(s, IColor.White(), text.paint.getTextSize());
	}

	/** Text with codes, at (x, y) inside the button. */
	public void drawTitle(String s, int x, int y) {
		text.clearBitmap();
		text.drawText(s, x, y);
		text.updateBitmap();
	}

	/** Centred plain text. */
	public void drawTitle(String s, IColor c, float size) {
		Paint p = new Paint(text.paint);
		p.setTextSize(size);
		text.clearBitmap();
		text.drawText(s, (text.width - IFont.GetWidth(s, p)) / 2, (text.height - IFont.GetHeight(s, p)) / 2, c, size);
		text.updateBitmap();
	}

	public ISprite getSprite() {
		return back;
	}

	public ISprite getText() {
		return text;
	}

	/** Removes the button and recycles its images. */
	public void dispose() {
		Bitmap other = back.getBitmap() == b0 ? b1 : b0;
		back.dispose();
		if (other != null && !other.isRecycled())
			other.recycle();
		if (text != null)
			text.dispose();
	}

	/** Removes the button but leaves its images alone (they may be shared). */
	public void disposeMin() {
		back.disposeMin();
		if (text != null)
			text.dispose();
	}
}
