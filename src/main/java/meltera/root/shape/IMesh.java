/*
 * Draws one bitmap as a textured quad with OpenGL ES 1.0, placed at x, y plus any viewport origin
 * and offset, and rotated by angle about a pivot. draw sets the rotation, rebuilds the quad
 * buffers only when zoom or mirror has changed, uploads the texture on the first draw after
 * loadBitmap, then issues the draw call. GL texture names are shared through IVal.TMap, keyed by
 * Bitmap, so meshes that use the same bitmap reuse one texture. The static helpers convert between
 * game pixels and GL units through IVal's ratios.
 */
package meltera.root.shape;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import meltera.rt.IVal;
import meltera.rt.IViewport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class IMesh {
	public IViewport viewport;
	private FloatBuffer verticesBuffer = null;
	private ShortBuffer indicesBuffer = null;
	/**
	 * Stays -1 until setIndices stores the real count that glDrawElements uses.
	 */
	private int numOfIndices = -1;
	
	/**
	 * Used as the flat colour only when no bitmap is set; by default it is opaque white.
	 */
	protected float rgba[] = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	private FloatBuffer colorBuffer = null;
	private FloatBuffer mTextureBuffer = null;					
	public int x = 0 ,y = 0 ,z = 0;//坐标
	public int pivotDX = 0 ,pivotDY = 0;//偏移坐标（旋转中心）
	public float angle = 0;//角度
	public float zoomX = 1.0f, zoomY = 1.0f;
	/**
	 * Zoom that the current vertex buffer was built with. NaN never equals a float, so the first
	 * updateBuffer always builds the quad.
	 */
	private float tempZoomX = Float.NaN, tempZoomY = Float.NaN;
	public float opacity = 1.0f;
	public boolean mirror = false;
	/**
	 * Mirror state that mTextureBuffer was built with.
	 */
	private boolean tempMirror = false;
	protected Bitmap mBitmap;      
	/**
	 * Set by loadBitmap and cleared in draw once the pixels are on the GPU, because the upload
	 * needs the GL context that draw receives.
	 */
	private boolean mShouldLoadTexture = false;
	public boolean visible = true;
	
	public void draw(GL10 gl)
	{
        // A mesh that is hidden or has zero opacity issues no GL calls at all. The push/pop pair
        // keeps this mesh's translations and rotation from reaching later draws.
        if(visible && opacity != 0 ){	
        	gl.glPushMatrix();
    		
        	int tx = this.x ,ty = this.y;
        	if(viewport != null)
    		{
    			tx += (viewport.x+viewport.ox);
    			ty += (viewport.y+viewport.oy);
    		}
        	// Rotation pivot: the screen position (viewport origin and offset included) shifted by
        	// pivotDX, pivotDY.
        	int rx = tx + pivotDX ,ry = ty + pivotDY;
    		
    		// 绕偏移后的图片中心旋转
    		float sceneX = 1.0f / ((IVal.SLong*1.0f + IVal.GameDX*1.0f)/2.0f) * IVal.SWidth / 2.0f - 1.0f;
        	// draw reads the bitmap size here, so loadBitmap must run before the first draw. X and
        	// Y are the bitmap's centre after the pivot shift, measured from the screen centre in
        	// GL units. Y is negated because GL's y axis points up, and both axes are scaled by
        	// XRATIO.
        	float X = (mBitmap.getWidth()/2 + rx - IVal.GWidth/2.0f) * IVal.XRATIO + sceneX;
        	float Y = -((mBitmap.getHeight()/2 + ry - IVal.GHeight/2.0f) * IVal.XRATIO);
        	// Translate, rotate, translate back: this turns the quad about (X, Y) instead of the
        	// GL origin.
        	gl.glTranslatef(X, Y, 0.0f);
    		gl.glRotatef(angle, 0.0f,0.0f, 1.0f);
    		gl.glTranslatef(-X , -Y, 0);
    		
    		// Must run before glVertexPointer, because setVertices replaces verticesBuffer with a
    		// new object when zoom changes.
    		updateBuffer();
    		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0,verticesBuffer);
    		
    		//无贴图时使用rgba颜色
    		if(mBitmap == null)
    			gl.glColor4f(rgba[0], rgba[1], rgba[2],rgba[3]);
    		else
    			gl.glColor4f(opacity,opacity,opacity,opacity);
    		// Only setColors fills colorBuffer. When it is present, per-vertex colours replace the
    		// glColor4f value above.
    		if(colorBuffer != null){
    			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
    		}
    		
    		if(mShouldLoadTexture){
                LoadGlTexture(gl);
                updateTextureCoordinates();
                mShouldLoadTexture = false;
            }
    		// Texturing is switched on only when TMap holds a name other than -1 for this bitmap
    		// and texture coordinates exist. The matching disable below tests the same condition.
    		if(IVal.TMap.get(mBitmap) != null && IVal.TMap.get(mBitmap) != -1 && mTextureBuffer != null){
	    		gl.glEnable(GL10.GL_TEXTURE_2D);
	            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	            updateTextureCoordinates();
	            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
	            gl.glBindTexture(GL10.GL_TEXTURE_2D, IVal.TMap.get(mBitmap));
    		}

    		// The quad's vertices are built relative to the screen origin; this translation moves
    		// them to the on-screen position tx, ty.
    		gl.glShadeModel(GL10.GL_SMOOTH);
    		// 绘制时不需要指定Z坐标
            gl.glTranslatef(toGLWidth(tx), -toGLHeight(ty), 0.0f);
            
            // Six indices give the two triangles of the quad.
            gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
            
    		// 禁用指针数组;
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            if(IVal.TMap.get(mBitmap) != null && IVal.TMap.get(mBitmap) != -1 && mTextureBuffer != null){
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisable(GL10.GL_TEXTURE_2D);
            }
            
    		// Culling, depth and alpha testing are left switched off after every mesh, whatever
    		// state the caller had set.
    		gl.glDisable(gl.GL_CULL_FACE);
    		gl.glDisable(gl.GL_DEPTH_TEST);
    		gl.glDisable(gl.GL_ALPHA_TEST);

    		gl.glPopMatrix(); 
        }	
	}
	/**
	 * Rebuilds the quad only when zoom changed, and on the first draw (NaN equals no zoom).
	 * Vertices: 0 bottom-left, 1 bottom-right, 2 top-left, 3 top-right. Triangles 0-1-2 and 1-3-2
	 * cover the quad. Each side is bitmap size * ZoomBitmap * zoom.
	 */
	private void updateBuffer(){
		if(tempZoomX != this.zoomX || tempZoomY != this.zoomY){
			tempZoomX = zoomX;
			tempZoomY = zoomY;
			
			// Index order matches the vertex layout described above: triangles 0-1-2 and 1-3-2.
			final short[] Indices = { 0, 1, 2, 1, 3, 2 };
			
			// Example: a 64x32 bitmap with ZoomBitmap 1 and zoomX = zoomY = 2 gives a 128x64 pixel
			// quad before toGLX and toGLY convert it.
			final float[] vertices = {
				toGLX(0), toGLY(mBitmap.getHeight()*IVal.ZoomBitmap*zoomY), 0,
				toGLX(mBitmap.getWidth()*IVal.ZoomBitmap*zoomX), toGLY(mBitmap.getHeight()*IVal.ZoomBitmap*zoomY), 0,
				toGLX(0), toGLY(0), 0,
				toGLX(mBitmap.getWidth()*IVal.ZoomBitmap*zoomX), toGLY(0.0f), 0 };
			
			setIndices(Indices);
			setVertices(vertices);
		}
	}
	/**
	 * GL pointer calls need a direct buffer in native byte order. position(0) makes GL read from
	 * the first vertex.
	 */
	protected void setVertices(float[] vertices) {  // 填充顶点缓冲
	    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);  // * 4是因为一个float占4个字节
	     vbb.order(ByteOrder.nativeOrder());
	     verticesBuffer = vbb.asFloatBuffer();
	     verticesBuffer.put(vertices);
	     verticesBuffer.position(0);	      
	}
	/**
	 * Two bytes per short. numOfIndices is kept here so the draw count always matches the buffer.
	 */
	protected void setIndices(short[] Indices) {      // 填充索引缓冲
	     ByteBuffer vbb = ByteBuffer.allocateDirect(Indices.length * 2);
	     vbb.order(ByteOrder.nativeOrder());
	     indicesBuffer = vbb.asShortBuffer();
	     indicesBuffer.put(Indices);
	     indicesBuffer.position(0);
	     numOfIndices = Indices.length;	     
	}
	protected void setColor(float r, float g, float b, float a) {
		 rgba[0] = r;
		 rgba[1] = g;
		 rgba[2] = b;
		 rgba[3] = a;
	}
	/**
	 * glColorPointer reads four floats per vertex, so the four-vertex quad needs 16 values.
	 */
	protected void setColors(float[] colors) {   
		ByteBuffer vbb = ByteBuffer.allocateDirect(colors.length * 4);
	     vbb.order(ByteOrder.nativeOrder());
	     colorBuffer = vbb.asFloatBuffer();
		
		colorBuffer.put(colors);
		colorBuffer.position(0);
	}
	/**
	 * Coordinates are rebuilt only when mirror has changed or no buffer exists yet. Mirroring
	 * swaps u between the left and right vertices, which flips the image horizontally.
	 */
	private void updateTextureCoordinates(){
		if(tempMirror != this.mirror || mTextureBuffer == null){
			tempMirror = mirror;
			float[] texCoordinates;
			// v = 1 goes to vertices 0 and 1, the bottom of the quad, because row 0 of the
			// uploaded bitmap sits at t = 0; this keeps the image upright.
			if(mirror)
				texCoordinates = new float[] {
						1.0f, 1.0f,
						0.0f, 1.0f,
						1.0f, 0.0f,
						0.0f, 0.0f
					};
			else
				texCoordinates = new float[] {
					0.0f, 1.0f,
					1.0f, 1.0f,
					0.0f, 0.0f,
					1.0f, 0.0f
				};
			setTextureCoordinates(texCoordinates);
		}
		
	}
	protected void setTextureCoordinates(float[] textureCoords)
    {
        // float has 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mTextureBuffer = vbb.asFloatBuffer();
        mTextureBuffer.put(textureCoords);
        mTextureBuffer.position(0);
    }
	//=============贴图处理==========================
	public void loadBitmap(Bitmap bitmap){
        this.mBitmap = bitmap;
        this.mShouldLoadTexture = true;
    }
	private void LoadGlTexture(GL10 gl)
	{	
		// A texture name is generated only the first time a bitmap is seen; after that the stored
		// name is reused and the pixels are uploaded again.
		if(IVal.TMap.get(mBitmap)==null){
			int[] Ts = new int[1];
			
			//创建纹理对象
			gl.glGenTextures(1, Ts, 0);
			IVal.TMap.put(mBitmap, Ts[0]);
		}
		
		// 制造此纹理为当前纹理
		gl.glBindTexture(GL10.GL_TEXTURE_2D, IVal.TMap.get(mBitmap));
		
		// 创建纹理
		// 指定筛选需要的过滤
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		// Linear filtering for both minifying and magnifying, and edge clamping, so the bitmap
		// does not repeat at its borders.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		// 指定 S和 T 轴的伸展方式
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			
		//根据以上指定的参数，生成一个2D纹理
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);		
	}	
	
	/**
	 * Returns the length of the vector (cos(angle) times the longer screen side, sin(angle) times
	 * the shorter side) divided by the bitmap height, with angle in radians. Example: 800x480,
	 * bitmap height 240, angle 0 gives 800/240 ≈ 3.33; angle π/2 gives 480/240 = 2.
	 */
	public float getRZoomY(float angle)
	{
		float rweight;
		if( IVal.GHeight> IVal.GWidth)
			rweight = (float) (Math.sqrt((Math.pow(Math.cos(angle)*IVal.GHeight, 2)+Math.pow(Math.sin(angle)*IVal.GWidth, 2))))/mBitmap.getHeight();
		else
			rweight = (float) (Math.sqrt((Math.pow(Math.cos(angle)*IVal.GWidth, 2)+Math.pow(Math.sin(angle)*IVal.GHeight, 2))))/mBitmap.getHeight();		

		return rweight;
	}
	public float getSceneZoom(float zoom)
	{
		// (1/z²)·z reduces to 1/z, so zoom 2 gives 0.5. For zoom 0, Infinity times 0 gives NaN.
		zoom = (1 / (zoom * zoom)) * zoom; 
		return zoom;
	}
	
	/**
	 * Maps a pixel x into GL's -1..1 range. toGLWidth also adds half of GameDX, so toGLX(0) = -1 +
	 * GameDX/2·XRATIO.
	 */
	public static float toGLX(float x){
		
        return -1.0f + toGLWidth(x);
    }
	public static float toGLY(float y){
		// Y轴上下颠倒
        return 1.0f - toGLHeight(y);
    }
    public static float toGLWidth(float width){
        // This is not a pure length: the GameDX/2 term is included on every call, including the
        // final translation in draw.
        return IVal.GameDX / 2 * IVal.XRATIO + IVal.XRATIO*width;
    }
    public static float toGLHeight(float height){
        return IVal.GameDY / 2 * IVal.YRATIO + IVal.YRATIO*height;
    }
   public static float toScreenX(float x){

    	// Subtracting -1·XRATIO adds XRATIO to x before it is scaled back to pixels.
    	return toScreenWidth(x - -1.0f * IVal.XRATIO);
    }
    public static float toScreenY(float y){

        return toScreenHeight(1.0f - y);
    }
    /**
     * Inverse of the XRATIO scaling over the -1..1 span: GL width w gives GWidth·w/(2·XRATIO)
     * pixels.
     */
    public static float toScreenWidth(float width){
    	// 2.0f 是因为要把GL坐标系转换为-1.0~1.0
        return IVal.GWidth * width / (2.0f * IVal.XRATIO);
    }
    public static float toScreenHeight(float height){
        // Unlike the width conversion, no ratio is applied here; a GL height of 2 maps to the full
        // GHeight.
        return IVal.GHeight * height / 2.0f;
    }
}
