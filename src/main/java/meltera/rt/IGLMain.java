package meltera.rt;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import meltera.root.shape.IPlane;

/** The renderer: one game frame per onDrawFrame. Creating it makes it IVal.xgMain. */
public class IGLMain implements GLSurfaceView.Renderer {
	public IPlaneBox sb = new IPlaneBox();
	// Bitmaps whose textures are deleted on the GL thread at the end of the next frame.
	final ConcurrentLinkedQueue<Bitmap> dead = new ConcurrentLinkedQueue<Bitmap>();

	public IGLMain() {
		IVal.xgMain = this;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glClearColor(0, 0, 0, 1);
		gl.glEnable(GL10.GL_BLEND);
		// IMesh colours with (op,op,op,op): premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/** Fits the 540x960 game space into the surface, centred, with letterbox margins. */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		IVal.SWidth = w;
		IVal.SHeight = h;
		IVal.SZoom = Math.min(w / (float) IVal.GWidth, h / (float) IVal.GHeight);
		IVal.SZoomF = 1 / IVal.SZoom;
		IVal.SceneDX = (int) ((w - IVal.GWidth * IVal.SZoom) / 2);
		IVal.SceneDY = (int) ((h - IVal.GHeight * IVal.SZoom) / 2);
		IVal.XRATIO = IVal.YRATIO = 2 * IVal.SZoom / w;
		IVal.GameDX = IVal.SceneDX / IVal.SZoom;
		IVal.GameDY = w / (2 * IVal.SZoom) - IVal.GHeight / 2f;
		IVal.SLong = w - IVal.GameDX;
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-1, 1, -h / (float) w, h / (float) w, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		IInput.beginFrame();
		if (IVal.scene != null)
			IVal.scene.update();
		IAudio.update();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();
		for (IPlane p : sb.planes())
			p.update(gl);
		for (Bitmap b; (b = dead.poll()) != null;) {
			Integer t = IVal.TMap.remove(b);
			if (t != null)
				gl.glDeleteTextures(1, new int[] { t }, 0);
		}
		IInput.endFrame();
	}
}
