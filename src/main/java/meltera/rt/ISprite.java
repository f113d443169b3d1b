package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

import meltera.root.shape.IPlane;

/**
 * A quad showing a Bitmap, which callers also draw on with a Canvas. Top-level sprites live in
 * IVal.xgMain.sb, the others in their viewport. The bitmap is kept as given, never copied.
 */
public class ISprite extends IPlane {
	public int width, height;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Object tag;
	private Bitmap shaped;
	private float shapedRatio;

	public ISprite(Bitmap bmp) {
		init(bmp);
		IVal.xgMain.sb.add(this);
	}

	public ISprite(Bitmap bmp, IViewport vp) {
		init(bmp);
		viewport = vp;
		if (vp == null)
			IVal.xgMain.sb.add(this);
		else
			vp.add(this);
	}

	private void init(Bitmap bmp) {
		paint.setTextSize(20);
		paint.setColor(Color.WHITE);
		changelBitmap(bmp);
	}

	@Override
	public IPlane setZ(int z) {
		if (viewport == null)
			return super.setZ(z);
		this.z = z;
		viewport.Set_Z();
		return this;
	}

	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setBitmap(Bitmap b) {
		loadBitmap(b);
	}

	public void changelBitmap(Bitmap b) {
		width = b == null ? 0 : b.getWidth();
		height = b == null ? 0 : b.getHeight();
		loadBitmap(b);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void updateBitmap() {
		loadBitmap(mBitmap);
	}

	public void clearBitmap() {
		new Canvas(mBitmap).drawColor(0, PorterDuff.Mode.CLEAR);
	}

	public void disposeBitmap() {
		free(mBitmap);
	}

	public void dispose() {
		disposeMin();
		free(mBitmap);
	}

	public void disposeMin() {
		super.dispose();
		if (viewport != null)
			viewport.Remove(this);
		else
			IVal.xgMain.sb.Remove(this);
	}

	private static void free(Bitmap b) {
		if (b == null)
			return;
		IVal.xgMain.dead.add(b);
		if (!b.isRecycled())
			b.recycle();
	}

	/** Advances the tweens; a top-level sprite also draws itself (a viewport draws its children). */
	@Override
	public void update(GL10 gl) {
		super.update(gl);
		if (viewport == null)
			draw(gl);
	}

	@Override
	public void draw(GL10 gl) {
		if (mBitmap == null || mBitmap.isRecycled())
			return;
		// IMesh builds the quad only on its first draw and when zoom changes, so it is built here
		// for each bitmap and screen setting.
		if (shaped != mBitmap || shapedRatio != IVal.XRATIO) {
			shaped = mBitmap;
			shapedRatio = IVal.XRATIO;
			float w = mBitmap.getWidth() * IVal.ZoomBitmap * zoomX, h = mBitmap.getHeight() * IVal.ZoomBitmap * zoomY;
			setIndices(new short[] { 0, 1, 2, 1, 3, 2 });
			setVertices(new float[] { toGLX(0), toGLY(h), 0, toGLX(w), toGLY(h), 0, toGLX(0), toGLY(0), 0, toGLX(w), toGLY(0), 0 });
		}
		super.draw(gl);
	}

	public void drawText(String s, int x, int y) {
		text(s, x, y, false, 0, 0, null);
	}

	public void drawText(String s, int x, int y, boolean wrap, int width) {
		text(s, x, y, wrap, width, 0, null);
	}

	public void drawText(String s, int x, int y, int stroke, IColor strokeColor) {
		text(s, x, y, false, 0, stroke, strokeColor);
	}

	/** Plain text, no codes. */
	public void drawText(String s, int x, int y, IColor color, float size) {
		Paint p = new Paint(paint);
		p.setColor(color.CColor());
		p.setTextSize(size);
		new Canvas(mBitmap).drawText(s, x, y - p.getFontMetrics().ascent, p);
	}

	/**
	 * Text from its top-left corner with the codes \c[r,g,b] (colour), \s[n] (size) and \n (new
	 * line). With wrap, a character that would pass width (from x) starts a new line.
	 */
	private void text(String s, int x, int y, boolean wrap, int width, int stroke, IColor strokeColor) {
		Canvas c = new Canvas(mBitmap);
		Paint p = new Paint(paint);
		p.setColor(Color.WHITE);
		Paint sp = null;
		if (stroke > 0) {
			sp = new Paint(p);
			sp.setStyle(Paint.Style.STROKE);
			sp.setStrokeWidth(stroke);
			sp.setColor(strokeColor.CColor());
		}
		float cx = x, cy = y;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length()) {
				char k = s.charAt(i + 1);
				int e = s.indexOf(']', i);
				if ((k == 'c' || k == 's') && i + 2 < s.length() && s.charAt(i + 2) == '[' && e > 0) {
					String v = s.substring(i + 3, e);
					if (k == 'c')
						p.setColor(new IColor(v).CColor());
					else
						p.setTextSize(Float.parseFloat(v.trim()));
					if (sp != null)
						sp.setTextSize(p.getTextSize());
					i = e;
					continue;
				}
				if (k == 'n') {
					cx = x;
					cy += IFont.GetHeight(s, p) * IVal.Space;
					i++;
					continue;
				}
			}
			String one = String.valueOf(ch);
			float w = p.measureText(one);
			if (wrap && cx > x && cx + w - x > width) {
				cx = x;
				cy += IFont.GetHeight(s, p) * IVal.Space;
			}
			float by = cy - p.getFontMetrics().ascent;
			if (sp != null)
				c.drawText(one, cx, by, sp);
			c.drawText(one, cx, by, p);
			cx += w;
		}
	}

	public void drawBitmap(Bitmap src, int x, int y, boolean recycleSrc) {
		new Canvas(mBitmap).drawBitmap(src, x, y, null);
		if (recycleSrc)
			src.recycle();
	}

	public void drawRect(Rect r, IColor c) {
		Paint p = new Paint();
		p.setColor(c.CColor());
		new Canvas(mBitmap).drawRect(r, p);
	}

	/** Digits from the font's strip, each a tenth of the strip wide. */
	public void drawNum(IFont font, int num, int x, int y) {
		Canvas c = new Canvas(mBitmap);
		int dw = font.strip.getWidth() / 10, h = font.strip.getHeight();
		String s = String.valueOf(num);
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			if (d >= 0 && d <= 9)
				c.drawBitmap(font.strip, new Rect(d * dw, 0, d * dw + dw, h), new Rect(x + i * dw, y, x + i * dw + dw, y + h), null);
		}
	}

	public Rect GetRect() {
		return new Rect(0, 0, width, height);
	}

	/** Whether the touch point (game units) lies on this sprite. */
	public boolean isSelected() {
		if (!visible)
			return false;
		int sx = x, sy = y;
		if (viewport != null) {
			if (!viewport.IsIn())
				return false;
			sx += viewport.x + viewport.ox;
			sy += viewport.y + viewport.oy;
		}
		int tx = IInput.TouchXG(), ty = IInput.TouchYG();
		return tx >= sx && ty >= sy && tx < sx + width * zoomX && ty < sy + height * zoomY;
	}
}
