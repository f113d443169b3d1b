/*
 * Static helpers that load Bitmaps from external storage, assets, resources or byte arrays. On
 * failure they return null instead of throwing. dispose also deletes the bitmap's GL texture and
 * removes it from the shared IVal.TMap. The class also saves bitmaps to files and makes grayscale
 * copies.
 */
package meltera.rt;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class IBitmap {
	public static Bitmap SDBitmap(String filename)
	{
		Bitmap b = null;
		try
		{
			// The name is resolved against the external storage root; a missing file returns null
			// without trying to decode.
			String filepath = Environment.getExternalStorageDirectory().toString()+"/"+filename;
			File f = new File(filepath);
			if(f.exists()) 
				b = BitmapFactory.decodeFile(filepath);					
		}catch (Exception e)
		{
			e.printStackTrace();
		}	
		return b;
	}
	
	public static Bitmap ABitmap(String filename)
	{
		Bitmap image = null;
		AssetManager am = IVal.context.getResources().getAssets();
		try {
			InputStream is = am.open(filename);
			// decodeStream returns null for data it cannot decode.
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			image = null;
		}	
		return image;
	}
	public static Bitmap RBitmap(int resId)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeResource(IVal.context.getResources(),resId);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
			
		return bitmap;
	}
	public static Bitmap BBitmap(byte[] b)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
			
		return bitmap;
	}
	public static Bitmap RBitmap(IRes file,int point,int length)
	{
		// Decodes length bytes starting at offset point inside file.data.
		return file.data == null ? null : BitmapFactory.decodeByteArray(file.data, point, length);
	}
	public static Bitmap CBitmap(int width,int height)
	{
		// ARGB_8888 uses four bytes per pixel.
		return Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	}
	public static boolean dispose(GL10 gl,Bitmap bmp){
		if(bmp != null && !bmp.isRecycled()){
			// Deletes the GL texture recorded for this bitmap and drops its map entry, so TMap
			// holds no stale name. It returns false in every case.
			if(IVal.TMap.get(bmp) != null){
				gl.glDeleteTextures(1, new int[] {IVal.TMap.get(bmp)}, 0);
				IVal.TMap.remove(bmp);
			}
			bmp.recycle();
		}

		return false;
	}
	
	/** False when the file could not be written. */
	public static boolean saveBmp(String path, Bitmap bmp, Bitmap.CompressFormat format){
		try{
			// ':' and '?' are removed from the whole path, directories included, before the file
			// is created.
			File f = new File(path.replaceAll(":", "").replaceAll("\\?", "")); //如果不替换会造成找不到路径
			if(!f.exists()){
				f.createNewFile();
			}  	  
			FileOutputStream fos = new FileOutputStream(f);  
			// Quality 100 is the highest setting; PNG, being lossless, ignores it.
			bmp.compress(format, 100, fos);
			fos.close();  
		} catch (Exception e){
			return false;
		}	
		return true;
	}
	
	public static Bitmap toGrayscale(Bitmap bmpOriginal, boolean isDispose){        
	   	int width, height;
	   	Bitmap bmpGrayscale;
	   	if(bmpOriginal == null){
	   		bmpGrayscale = null;
	   		return bmpGrayscale;
	   	}
	    height = bmpOriginal.getHeight();
	    width = bmpOriginal.getWidth();    
	
	    bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(bmpGrayscale);
	    Paint paint = new Paint();
	    ColorMatrix cm = new ColorMatrix();
	    
	    // Saturation 0 turns every pixel into its gray equivalent while keeping alpha.
	    cm.setSaturation(0);
	    paint.setColorFilter(new ColorMatrixColorFilter(cm));
	    c.drawBitmap(bmpOriginal, 0, 0, paint);
	    
	    // The original is recycled only on request; the grayscale copy is always a new bitmap of
	    // the same size.
	    if(isDispose){
	    	bmpOriginal.recycle();
	    }
	    return bmpGrayscale;
	} 
}
