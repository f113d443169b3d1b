/*
 * Shows the image job/job<viplevel>.png as a sprite at the given position and z until dispose.
 */
package game.logic;

import meltera.rt.ISprite;

import game.root.RF;

public class LTitle {
	ISprite title;
	public LTitle(int viplevel, int x, int y, int z){
		title = new ISprite(RF.loadBitmap("job/job"+viplevel+".png"));
		title.x = x;
		title.y = y;
		title.setZ(z);
	}
	
	public void dispose(){
		title.dispose();
	}
}
