/*
 * Shows an activity panel with a background sprite, a text card and one claim button. init picks
 * the button images from RV.User.timesAction.hi, and update passes clicks on to RV.rTask only
 * while hi is 1. The queued event first calls LActive.tl(), then, if that returned true, switches
 * the button to the claimed image and shows a toast. dispose releases what init created.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SBase;

public class ATl extends ABase{
	SBase scene;
	
	ISprite back,draw;
	Bitmap[] bitmaps;
	IButton button;
	/**
	 * SEvent stores the result of LActive.tl() and EEvent reads it, so EEvent acts on whatever the
	 * last SEvent call returned; both return false.
	 */
	RT.Event event=new RT.Event() {
		boolean hasReward;
		@Override
		public boolean SEvent() {
			hasReward=LActive.tl();
			return false;
		}

		@Override
		public boolean EEvent() {
			if(hasReward){
				button.setBitmap(bitmaps[3], bitmaps[3], hasReward);
				MainActivity.ShowToast("成功领取50点体力");
				}
			return false;
		}
	};
	@Override
	public void init(SActivity scene, IViewport viewport) {
		this.scene=scene;
		back=new ISprite(RF.loadBitmap("activity/food_back.png"), viewport);
		back.x=-2;
		back.y=192;
		bitmaps=new Bitmap[]{RF.loadBitmap("activity/get_0.png"), 
											RF.loadBitmap("activity/get_1.png"), 
											RF.loadBitmap("activity/get_2.png"), 
											RF.loadBitmap("activity/alreadyget_0.png")};
		// hi 1 gives a pressable button (get_0 normal, get_1 pressed), 2 shows the claimed image,
		// and any other value shows get_2.
		if(RV.User.timesAction.hi==1)
				button=new IButton(bitmaps[0], bitmaps[1], "", viewport,false);
		else if (RV.User.timesAction.hi==2) {
				button=new IButton(bitmaps[3],bitmaps[3], "", viewport,false);
		}else
			button=new IButton(bitmaps[2],bitmaps[2], "", viewport,false);
		button.setX(360);
		button.setY(620);
		button.setZ(5);
		draw=new ISprite(IBitmap.CBitmap(444,360), viewport);
		String pat="餐厅";
		Paint paint= new Paint();
		paint.setTextSize(22);
		// Width is measured at size 22, the same size the \s[22] tag draws at, so
		// (viewport.width-w)/2 centres the line; a 480-wide viewport with w=100 starts the text at
		// x=190.
		int w=IFont.GetWidth(pat, paint);
		draw.drawText(RF.getSColor()+"\\s[22]"+pat, (viewport.width-w)/2, 16);
		paint.setTextSize(16);
		pat="每天中午12:00-14:00";
		w=IFont.GetWidth(pat, paint);
		draw.drawText(RF.getSColor()+"\\s[16]"+pat, (viewport.width-w)/2, 70);
		pat="每天下午18:00-20:00";
		w=IFont.GetWidth(pat, paint);
		draw.drawText(RF.getSColor()+"\\s[16]"+pat, (viewport.width-w)/2, 95);
		pat="都可以来餐厅领取50点体力";
		w=IFont.GetWidth(pat, paint);
		draw.drawText(RF.getSColor()+"\\s[16]"+pat, (viewport.width-w)/2, 120);
		draw.updateBitmap();
	}

	@Override
	public void update() {
		button.update();
		// Clicks queue the event only while hi is 1, so the other two button states ignore
		// presses.
		if(button.isClick()&&RV.User.timesAction.hi==1)
			RV.rTask.SetMainEvent(event);
		
	}

	@Override
	public void dispose() {
		back.dispose();
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i].recycle();			
		}
		bitmaps=null;
		button.dispose();
		draw.dispose();		
	}

}
