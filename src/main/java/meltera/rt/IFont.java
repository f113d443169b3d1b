package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Paint;

/** Text metrics, and a digit font: the digits 0-9 side by side in one strip (see ISprite.drawNum). */
public class IFont {
	final Bitmap strip;

	public IFont(Bitmap digitStrip) {
		strip = digitStrip;
	}

	public static int GetWidth(String s, Paint p) {
		return (int) p.measureText(s);
	}

	public static int GetWidth(String s, int textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		return GetWidth(s, p);
	}

	/** The line height of p's font, the same for every string. */
	public static int GetHeight(String s, Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public void dispose() {
		strip.recycle();
	}
}
