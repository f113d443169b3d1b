/*
 * Shows a level-up popup with a rotating light, three looping animations and a table of stat
 * changes. init builds every sprite at z 19000 and above, then draws the text once through
 * updateText. Previous values are derived from the current user data: level and maximum energy
 * minus 1, ability minus 700, and each attribute minus the matching gain in pows. update only runs
 * the animations and closes the popup when the ok button is clicked.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IAnim;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MLevelUp extends MBase
{
	ISprite back;
	IButton close;
	IAnim[] anims;
	ISprite mask;
	ISprite top,light;
	ISprite draw;
	/**
	 * Gains for each attribute, indexed like abs in updateText; at least six entries are read.
	 */
	int[] pows;
	public void init(int[] powadd)
	{
		rund=true;
		pows=powadd;
		back=new ISprite(RF.loadBitmap("levelup_back.png"));
		back.setZ(20000);
		back.x=(540-back.width)/2;
		back.y=(960-back.height)/2;
		top=new ISprite(RF.loadBitmap("levelup.png"));
		top.setZ(20002);
		top.x=back.x;
		top.y=back.y;
		light=new ISprite(RF.loadBitmap("light.png"));
		light.setZ(20001);
		light.x=(540-light.width)/2+10;
		// The light starts far above the screen top and spins at speed 1 behind the title image.
		light.y=-490;
		light.startRotate(1);
		mask=RF.makerMask(19000);
		mask.fade(0, 1, 20);
		draw=new ISprite(IBitmap.CBitmap(back.width,back.height));
		draw.setZ(20001);
		draw.x=back.x;
		draw.y=back.y;
		
		close=new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"),"",null,false);
		close.setZ(20002);
		close.setX((540-close.width())/2);
		close.setY(back.y+back.height-70);
		// Three copies of the same four-frame loop, placed 32 pixels apart starting at y 340.
		anims=new IAnim[3];
		Bitmap[] bmps={RF.loadBitmap("level_anim1.png"),
				RF.loadBitmap("level_anim2.png"),RF.loadBitmap("level_anim3.png"),RF.loadBitmap("level_anim4.png")};
		for(int i=0;i<anims.length;i++)
		{
			anims[i]=new IAnim(bmps, 20030);
			anims[i].setXY((540-bmps[0].getWidth())/2+20, i*32+340);
			anims[i].isLoop=true;
			anims[i].setSpeed(8);
			anims[i].statr();
		}
		updateText();
		rund=true;
	}
	@Override
	public boolean update()
	{
		if(!rund)return false;
		for(IAnim anim:anims)
			anim.update();
		close.update();
		if(close.isClick())
		{
			dispose();
		}
		return true;
	}
	public void updateText()
	{
		draw.clearBitmap();
		String[] abs={"体能","颜值","才艺","造型","名气","活跃"};
		Paint p=new Paint();
		p.setTextSize(18);
		String s="等级："+(RV.User.level-1);
		int w=IFont.GetWidth(s, p);
		// Old values end at x 220 and new values start at x 290, e.g. level 5 shows "等级：4" then
		// "5".
		draw.drawText("\\s[18]"+s, 220-w, 171);
		draw.drawText("\\s[18]"+RV.User.level, 290, 171);
		
		s="最大行动力："+(RV.User.energyMax-1);
		w=IFont.GetWidth(s, p);
		draw.drawText("\\s[18]"+s, 220-w, 203);
		draw.drawText("\\s[18]"+RV.User.energyMax, 290, 203);
		
		s="星实力："+(RV.User.ability-700);
		w=IFont.GetWidth(s, p);
		draw.drawText("\\s[18]"+s, 220-w, 235);
		draw.drawText("\\s[18]"+RV.User.ability, 290, 235);
		for(int i=0;i<abs.length;i++)
		{
			int n=RV.User.madeEndPow(i)-pows[i];
			// Two columns 220 pixels apart and rows 42 pixels apart, e.g. attribute 3 goes to x
			// 260, y 392.
			draw.drawText("\\s[18]"+abs[i]+"："+n+" >> "+RV.User.madeEndPow(i), (i%2)*220+40, (i/2)*42+350);
		}
		draw.updateBitmap();
	}
	public void dispose()
	{
		back.dispose();
		draw.dispose();
		mask.disposeMin();
		close.dispose();
		for(IAnim anim:anims)
			anim.dispose();
		top.dispose();
		light.dispose();
		anims=null;
		rund=false;
	}
}
