/*
 * Scrolls RV.tvs messages one at a time across a bar near the bottom of the screen. When the
 * current message sprite stops animating, update hides the bar and takes the next message, and
 * particles run only while the bar shows.
 */
package game.logic;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.root.RF;
import game.root.RV;

public class LTv {
	ISprite back = new ISprite(RF.loadBitmap("main/tv_bar.png"));
	ISprite draw;
	IParticle particle;
	public LTv(){
		back.setZ(100);
		back.y = 930;
		back.visible = false;
		particle = new IParticle(new Bitmap[]{RF.loadBitmap("bling_small.png")}, 3, 60, 0,null);
		// Sparkles are confined to the bar, stopping 150 px short of its right edge.
		particle.rect = new Rect(back.x,back.y,back.width-150,back.height+back.y);
		particle.setZ(102);
	}
	
	public void update(){
		if(back.visible){
			particle.update();
		}
		if(draw==null || !draw.isAnim()){
			back.visible = false;
			makeTV();
		}
	}
	
	public void makeTV(){
		if(RV.tvs.size()>0){
			if(draw!=null){
				draw.dispose();
				draw = null;
			}
			back.visible = true;
			String str = RV.tvs.get(0);
			Paint p = new Paint();
			p.setTextSize(16);
			// The sprite is sized to the measured text width plus 30 px so the whole message fits.
			int w = IFont.GetWidth(str, p);
			draw = new ISprite(IBitmap.CBitmap(w+30, 32));
			draw.setZ(101);
			draw.drawText(""+RF.getSColor2()+"\\s[16]" + str,0,0);
			draw.x = 540;
			draw.y = back.y + 8;
			// Text up to 480 px wide slides with 500; wider text adds its overflow, e.g. width 600
			// gives 620.
			int speed = 500;
			if(draw.width<480)
				speed = 500;
			else speed = draw.width-480+500;	
			draw.slideTo(-draw.width, back.y + 8, speed);
			// The message is dropped from the queue once its sprite starts sliding.
			RV.tvs.remove(0);
		}
	}
	
	public void dispose(){
		back.dispose();
		particle.dispose();
		if(draw!=null)
			draw.dispose();
	}
}
