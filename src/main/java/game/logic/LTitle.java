package game.logic;

import android.graphics.Bitmap;

import meltera.rt.ISprite;

import game.root.RF;

public class LTitle {
	ISprite title;
	/**
	 * The image is chosen by viplevel, job/job<viplevel>.png.
	 */
	public LTitle(int viplevel, int x, int y, int z){
		Bitmap bmp = RF.loadBitmap("job/job"+viplevel+".png");
		title = new ISprite(bmp);
		title.x = x;
		title.y = y;
		title.setZ(z);
	}
	
	public void dispose(){
		title.dispose();
	}
}
