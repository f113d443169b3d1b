/*
 * Displays a text-only activity: a background, then a header sprite with the activity name centred
 * and the description wrapped at 460 pixels. It has no buttons, and update only keeps the scene
 * running.
 */
package game.activity;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DActivity;
import game.data.DActivityCof;
import game.root.RF;
import game.scene.SActivity;

public class AActivityC extends ABase {
	SActivity scene;
	ISprite back;//背景
	ISprite draw;//绘制的底图
	DActivityCof.actItem act;
	DActivity activity;
	
	public void setAct(DActivityCof.actItem act){
		this.act = act;
	}
	
	@Override
	public void init(SActivity scene, IViewport vm) {
		this.scene = scene;
		// Creates a blank record sized to the tier count when none has been set.
		if (activity==null) {
			activity = new DActivity(act.items.length);
		}
		back = new ISprite(RF.loadBitmap("activity/wordactivity_back.png"), vm);
		back.x = -2;
		back.y = 192;

		Paint p = new Paint();
		p.setTextSize(22);
		String text = act.name;
		int wd = IFont.GetWidth(text, p);
		draw = new ISprite(IBitmap.CBitmap(vm.width, 360), vm);
		draw.drawText(RF.getSColor()+"\\s[22]"+text, (vm.width-wd)/2, 16);
		text = act.msg;
		draw.drawText(RF.getSColor()+"\\s[16]"+text, 30, 60, true, 460);
		
		draw.updateBitmap();
	}
	
	@Override
	public void update() {
		scene.stop = false;
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
	}
}
