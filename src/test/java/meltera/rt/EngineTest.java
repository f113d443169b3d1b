/*
 * Exercises the rendering engine headless against a GL10 proxy, with a 540x960 surface and touch
 * events turned into frames. Each test builds sprites, buttons or viewports, runs frames through
 * IGLMain.onDrawFrame, and reads back positions, z order, texture entries, pixel boxes or the
 * count of draw calls. Touch input is fed to IInput and made visible by running a frame, so the
 * scene's update sees it.
 */
package meltera.rt;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import game.scene.SBase;
import meltera.root.shape.IPlane;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	/**
	 * Counts glDrawElements calls; every other GL call does nothing and returns null.
	 */
	static int quads;
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(p, m, a) -> {
				if (m.getName().equals("glDrawElements"))
					quads++;
				return null;
			});
	IGLMain main;

	@Before
	public void setUp() {
		// The scene is reset so a scene from a test before isn't updated here; the 540x960 surface
		// keeps touch and screen coordinates at zoom 1.
		IVal.context = RuntimeEnvironment.getApplication();
		IVal.scene = null;
		main = new IGLMain();
		main.onSurfaceCreated(GL, null);
		main.onSurfaceChanged(GL, 540, 960);
	}

	void touch(int action, int x, int y) {
		// The event is queued first and one frame run, so the scene's update handles it within
		// that frame.
		IInput.onTouch(action, x, y);
		main.onDrawFrame(GL);
	}

	void tap(int x, int y) {
		touch(ACTION_DOWN, x, y);
		touch(ACTION_UP, x, y);
	}

	/** Bounding box of the pixels close to colour c, or null. */
	static Rect box(Bitmap b, int c) {
		// Null when no pixel matches; otherwise grown one pixel at a time.
		Rect r = null;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				// A pixel matches when alpha is over 200 and each channel is within 39 of c;
				// Color.RED matches (230, 20, 10) but not (200, 0, 0).
				if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(c)) < 40
						&& Math.abs(Color.green(p) - Color.green(c)) < 40 && Math.abs(Color.blue(p) - Color.blue(c)) < 40) {
					if (r == null)
						r = new Rect(x, y, x + 1, y + 1);
					r.union(x, y, x + 1, y + 1);
				}
			}
		return r;
	}

	@Test
	public void drawTextCodesLinesAndWrap() {
		ISprite s = new ISprite(IBitmap.CBitmap(200, 200));
		s.drawText("\\c[255,0,0]\\s[30]W\\n\\c[0,0,255]W", 10, 5);
		Paint p = new Paint();
		p.setTextSize(30);
		// One line's advance at size 30: the font height times the line spacing factor.
		int line = (int) (IFont.GetHeight("", p) * IVal.Space);
		Rect red = box(s.getBitmap(), Color.RED), blue = box(s.getBitmap(), Color.BLUE);
		assertTrue(red.left >= 10 && red.top >= 5 && red.bottom <= 5 + line);
		// The blue W after \n starts at least one line below the start, so \n moved down a line.
		assertTrue(blue.left >= 10 && blue.top >= 5 + line);

		// Default: white at the paint's size (20), smaller than \s[30].
		ISprite d = new ISprite(IBitmap.CBitmap(200, 200));
		d.drawText("W", 0, 0);
		assertTrue(box(d.getBitmap(), Color.WHITE).height() < red.height());

		// Wrapping keeps each line within the width from x, and the colour carries on.
		ISprite w = new ISprite(IBitmap.CBitmap(200, 200));
		// Width 60 from x 10 keeps the green within x 70; ten W's spill beyond two lines, and no
		// white pixel means the colour held across wraps.
		w.drawText("\\c[0,255,0]WWWWWWWWWW", 10, 0, true, 60);
		Rect g = box(w.getBitmap(), Color.GREEN);
		assertTrue(g.right <= 70 && g.bottom > 2 * IFont.GetHeight("", w.paint));
		assertNull(box(w.getBitmap(), Color.WHITE));
	}

	@Test
	public void zOrderAddRemoveAndTextureRelease() {
		Bitmap bmp = IBitmap.CBitmap(4, 4);
		ISprite a = new ISprite(bmp), b = new ISprite(bmp), c = new ISprite(bmp);
		a.setZ(5);
		b.setZ(1);
		c.setZ(5);
		// Stable: c was ahead of a when both came to 5.
		assertArrayEquals(new IPlane[] { b, c, a }, main.sb.planes());
		// A new plane sits at the end until set_zs sorts again, which moves its lower z to the
		// front.
		ISprite d = new ISprite(IBitmap.CBitmap(4, 4));
		assertSame(d, main.sb.planes()[3]);
		main.sb.set_zs();
		assertSame(d, main.sb.planes()[0]);
		// Removing a and disposeMin on c drop them from the list, but the bitmap shared with b
		// survives.
		main.sb.Remove(a);
		c.disposeMin();
		assertArrayEquals(new IPlane[] { d, b }, main.sb.planes());
		assertFalse(bmp.isRecycled());

		// A frame builds d's texture entry; dispose recycles the bitmap, and the next frame
		// removes its entry.
		main.onDrawFrame(GL);
		assertNotNull(IVal.TMap.get(d.getBitmap()));
		Bitmap db = d.getBitmap();
		d.dispose();
		assertTrue(db.isRecycled());
		main.onDrawFrame(GL);
		assertNull(IVal.TMap.get(db));
		assertArrayEquals(new IPlane[] { b }, main.sb.planes());

		// A button's title stays over its background, and a bar's fill over its back, whether z rises or falls.
		IButton btn = new IButton(bmp, bmp, "t", null, false);
		IScrollbar bar = new IScrollbar(bmp, bmp, 1, 2);
		IPlane[] made = main.sb.planes();
		// The scroll bar was built last, so its back and fill are the last two planes.
		IPlane back = made[made.length - 2], fill = made[made.length - 1];
		// Both a rise (7) and a fall (2) are checked, since children must follow their parent
		// either way.
		for (int z : new int[] { 7, 2 }) {
			btn.setZ(z);
			bar.setZ(z);
			List<IPlane> order = Arrays.asList(main.sb.planes());
			assertTrue(order.indexOf(btn.getText()) > order.indexOf(btn.getSprite()));
			assertTrue(order.indexOf(fill) > order.indexOf(back));
		}
	}

	@Test
	public void buttonClicksOnReleaseInsideOnly() {
		Bitmap n = IBitmap.CBitmap(100, 50), pr = IBitmap.CBitmap(100, 50);
		IButton btn = new IButton(n, pr);
		// The button covers 100..200 x 200..250; pressing at (120, 220) shows the pressed bitmap
		// and the release inside gives one click.
		btn.setX(100);
		btn.setY(200);
		int[] clicks = { 0 };
		IVal.scene = new SBase() {
			@Override
			public void update() {
				if (btn.update() && btn.isClick())
					clicks[0]++;
			}
		};
		touch(ACTION_DOWN, 120, 220);
		assertSame(pr, btn.getSprite().getBitmap());
		touch(ACTION_UP, 120, 220);
		assertEquals(1, clicks[0]);
		assertSame(n, btn.getSprite().getBitmap());

		// Letterboxed screen: 1080x2400 has zoom 2 and a 240 px top margin.
		main.onSurfaceChanged(GL, 1080, 2400);
		// 1080/540 gives zoom 2, and 960*2 = 1920 leaves (2400-1920)/2 = 240 above; (240, 680)
		// maps to (120, 220), inside the button.
		tap(240, 240 + 440);
		assertEquals(2, clicks[0]);

		touch(ACTION_DOWN, 240, 680);
		// Dragging off to (900, 2000), which maps to (450, 880), and releasing there gives no
		// click; a hidden button ignores a tap, so the count stays 2.
		touch(ACTION_MOVE, 900, 2000);
		touch(ACTION_UP, 900, 2000);
		btn.setVisible(false);
		tap(240, 680);
		assertEquals(2, clicks[0]);
	}

	@Test
	public void viewportDragAndSnapBack() {
		IViewport vp = new IViewport(0, 0, 540, 400);
		vp.dir = IViewport.Dir.Vertical;
		vp.isAutoMove = true;
		new ISprite(IBitmap.CBitmap(540, 1000), vp);
		IVal.scene = new SBase() {
			@Override
			public void update() {
				vp.updateMove();
			}
		};
		touch(ACTION_DOWN, 100, 100);
		touch(ACTION_MOVE, 100, 150);
		// A 50 px drag moves the view 50; the release starts the snap back (20), and the next
		// frame returns it to 0.
		assertEquals(50, vp.oy);
		touch(ACTION_UP, 100, 150);
		assertEquals(20, vp.oy);
		main.onDrawFrame(GL);
		assertEquals(0, vp.oy);

		// Scrolled 600 down, both children overlap the view (the new one shows at y 100) and are drawn.
		vp.dir = IViewport.Dir.None;
		new ISprite(IBitmap.CBitmap(50, 50), vp).y = 700;
		// At oy -600 the view shows rows 600..1000 of the tall child, and the new child at y 700
		// shows at 100, so both are drawn.
		vp.oy = -600;
		quads = 0;
		main.onDrawFrame(GL);
		assertEquals(2, quads);
	}

	@Test
	public void actionsRunInTurnAndLoop() {
		ISprite s = new ISprite(IBitmap.CBitmap(4, 4));
		// Actions run one after another: the 2-frame move reaches (5,10) then (10,20), the wait
		// holds for a frame, then the last move ends at (30,40); the 4-frame fade runs alongside
		// and ends at opacity 1.
		s.addAction(IPlane.action.move, 10, 20, 2);
		s.addAction(IPlane.action.wait, 1);
		s.addAction(IPlane.action.move, 0, 0, 30, 40, 1);
		s.visible = false;
		s.fade(0, 1, 4);
		assertTrue("fading in shows a hidden plane", s.visible);
		int[][] at = new int[5][];
		for (int i = 0; i < 5; i++) {
			main.onDrawFrame(GL);
			at[i] = new int[] { s.x, s.y };
		}
		assertArrayEquals(new int[][] { { 5, 10 }, { 10, 20 }, { 10, 20 }, { 30, 40 }, { 30, 40 } }, at);
		assertEquals(1f, s.opacity, 0f);
		assertFalse(s.isAnim());

		s.actionLoop = true;
		// With actionLoop the two rotations repeat: 10, 0, then 10 again on the third frame.
		s.addAction(IPlane.action.rotate, 10, 1);
		s.addAction(IPlane.action.rotate, 0, 1);
		for (int i = 0; i < 3; i++)
			main.onDrawFrame(GL);
		assertEquals(10f, s.angle, 0f);
		s.endAction();
		// endAction stops the loop; rotateTo 0 has ended after two frames and no action is left.
		s.rotateTo(0, 1);
		main.onDrawFrame(GL);
		main.onDrawFrame(GL);
		assertEquals(0f, s.angle, 0f);
		assertFalse(s.isAnim());
	}

	@Test
	public void rwFileReadsLittleEndianAndUtf8() throws Exception {
		byte[] u = "中文".getBytes(StandardCharsets.UTF_8);
		ByteBuffer bb = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		// The file holds a little-endian int32 length before each string: 6 and "CDLIST", then the
		// int32 -7, then the UTF-8 byte count and bytes of the Chinese text.
		bb.putInt(6).put("CDLIST".getBytes(StandardCharsets.UTF_8)).putInt(-7).putInt(u.length).put(u);
		File f = File.createTempFile("rwf", ".b");
		IRWFile.writeFile(f.getPath(), Arrays.copyOf(bb.array(), bb.position()));
		IRWFile r = new IRWFile(new FileInputStream(f));
		assertEquals("CDLIST", r.readMs());
		assertEquals(-7, r.readInt32());
		assertEquals("中文", r.readString());
	}
}
