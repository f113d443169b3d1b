/*
 * Holds red, green, blue and alpha as separate ints and packs them into an Android ARGB int
 * through CColor. Alpha is 255 unless the four-part constructor sets it.
 */
package meltera.rt;

import android.graphics.Color;

/** An RGBA colour, each part 0-255. */
public class IColor {
	private int r, g, b, a = 255;

	/** "r,g,b" */
	public IColor(String s) {
		String[] p = s.split(",");
		r = Integer.parseInt(p[0]);
		g = Integer.parseInt(p[1]);
		b = Integer.parseInt(p[2]);
	}

	public IColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public IColor(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public static IColor White() {
		return new IColor(255, 255, 255);
	}

	public static IColor Black() {
		return new IColor(0, 0, 0);
	}

	public int CColor() {
		return Color.argb(a, r, g, b);
	}
}
