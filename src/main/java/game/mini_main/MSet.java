/*
 * Builds a settings overlay with music and sound toggles, a close button, a button that opens a
 * web page and a line of text from the server configuration. The toggles show
 * switchBitmaps[value], so RV.save.music and RV.save.sound must be 0 or 1. update handles at most
 * one action per call and always returns true while running. dispose releases the sprites, then
 * recycles the two toggle bitmaps they were built from.
 */
package game.mini_main;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MSet extends MBase
{
	ISprite back;
	ISprite mask;
	IButton close;
	IButton button;
	ISprite draw;
	ISprite musicSwitch;
	ISprite soundSwitch;
	
	Bitmap[] switchBitmaps;
	
	public void init()
	{
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		
		back = new ISprite(RF.loadBitmap("self/set_back.png"));
		back.setZ(1000);
		back.setXY((540 - back.width)/2,(960 - back.height)/2);
		
		close = new IButton(RF.loadBitmap("self/close_1.png"),
				            RF.loadBitmap("self/close_0.png"));
		close.setZ(1001);
		close.setX(450);
		close.setY(back.y+13);
		
		switchBitmaps = new Bitmap[]
		{
			RF.loadBitmap("self/swift_0.png"),
			RF.loadBitmap("self/swift_1.png")
		};
		
		button = new IButton(RF.loadBitmap("self/bbs_0.png"),
				             RF.loadBitmap("self/bbs_1.png"));
		button.setZ(1002);
		button.setX((540 - button.width())/2);
		button.setY(back.y+210);
		
		draw = new ISprite(IBitmap.CBitmap(300, 30));
		draw.setZ(1003);
		draw.x = back.x + 130;
		draw.y = back.y + 275;
		
		draw.drawText(RF.getSColor()+"\\s[18]游戏官方QQ群号："+ RV.serverCof.qqqun, 0, 0);
		
		draw.updateBitmap();
		
		musicSwitch = new ISprite(switchBitmaps[RV.save.music]);
		musicSwitch.setZ(1004);
		musicSwitch.x = back.x + 100;
		musicSwitch.y = back.y + 138;
		
		soundSwitch = new ISprite(switchBitmaps[RV.save.sound]);
		soundSwitch.setZ(1004);
		soundSwitch.x = back.x + 282;
		soundSwitch.y = back.y + 138;
		
		// Set last, so update does nothing until every sprite exists.
		rund = true;
	}
	
	/**返回是否锁定触摸*/
	@Override
	public boolean update()
	{
		if( !rund ) return false;
		
		close.update();
		if ( close.isClick() )
		{
			dispose();
			return true;
		}
		
		button.update();
		if ( button.isClick() )
		{
			MainActivity.OpenUrl("http://www.game-studio.example");
			return true;
		}
		else if ( musicSwitch.isSelected() && IInput.OnTouchUp )
		{
			// Fires when a touch is released over the switch: the value flips between 0 and 1 and
			// is saved, and the background music volume becomes 0 or 60.
			RV.save.music = RV.save.music == 1 ? 0 : 1;
			RV.save.Save();
			IAudio.SetBgmVolumeGame(RV.save.music*60);
			musicSwitch.setBitmap(switchBitmaps[RV.save.music]);
			return true;
		}
		else if ( soundSwitch.isSelected() && IInput.OnTouchUp )
		{
			// Only the flag is flipped and saved here; no volume is changed.
			RV.save.sound = RV.save.sound == 1 ? 0 : 1;
			RV.save.Save();
			soundSwitch.setBitmap(switchBitmaps[RV.save.sound]);
			return true;
		}
		return true;
	}
	
	public void dispose()
	{
		mask.disposeMin();
		back.dispose();
		close.dispose();
		button.dispose();
		draw.dispose();
		musicSwitch.dispose();
		soundSwitch.dispose();
		
		// Recycled only after musicSwitch and soundSwitch are disposed, because those sprites were
		// created from these bitmaps.
		switchBitmaps[0].recycle();
		switchBitmaps[1].recycle();
		switchBitmaps = null;
		
		rund = false;
	}
}
