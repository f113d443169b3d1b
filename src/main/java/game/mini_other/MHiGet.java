/*
 * Shows a gift panel for an SHi scene with three buttons priced 100, 500 and 1200 diamonds.
 * drawItem writes each gift's name and its affection points under the matching button. A click
 * stores the button index in type and hands buy to RV.rTask. Its SEvent calls LUser.buyHi with
 * choice and type, and on success EEvent shows a toast and asks main to redraw through DrawItem.
 * Closing disposes the panel and clears rund.
 */
package game.mini_other;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SHi;

public class MHiGet extends MBase
{
	SHi main;
	ISprite fadeMask,back,draw;
	IButton[] buttons;
	IButton close;
	int choice;
	int type;
	public void init(SHi main,int choice)
	{
		this.choice=choice;
		this.fadeMask=RF.makerMask(999);
		this.fadeMask.fade(0, 1, 20);
		
		this.back=new ISprite(RF.loadBitmap("hi/gift/gift_back.png"));
		this.back.setZ(1001);
		this.back.setXY((540-this.back.width)/2,
				(960-this.back.height)/2);
		
		this.draw=new ISprite(IBitmap.CBitmap(this.back.width,130));
		this.draw.x=this.back.x;
		this.draw.y=this.back.y+this.back.height-this.draw.height;
		this.draw.setZ(1005);
		
		this.close=new IButton(RF.loadBitmap("hi/gift/close_0.png"),
				RF.loadBitmap("hi/gift/close_1.png"));
		this.close.setZ(1002);
		this.close.setX(440);
		this.close.setY(this.back.y+10);
		
		this.buttons=new IButton[3];
		// prices[i] labels buttons[i].
		int[] prices=new int[]{100,500,1200};
		for(int i=0;i<this.buttons.length;i++)
		{
			this.buttons[i]=new IButton(RF.loadBitmap("hi/gift/button_0.png"),
					RF.loadBitmap("hi/gift/button_1.png"),
					" ",null,false);
			this.buttons[i].drawTitle(prices[i]+"钻石");
			this.buttons[i].setZ(i+1010);
			// Buttons share one row, 150 pixels apart starting at x=65.
			this.buttons[i].setY(this.back.y+200);
			this.buttons[i].setX(65+i*150);
		}
		this.drawItem();
		this.main=main;
		rund=true;
	}
	
	public void drawItem()
	{
		this.draw.clearBitmap();
		
		// Parallel arrays indexed like buttons: num[i] is the point count shown under item[i].
		int[] num=new int[]{10,60,150};
		String[] item=new String[]{"巧克力","围巾","手表"};
		
		for(int i=0;i<this.buttons.length;i++)
		{
			String str=item[i];
			
			int w=IFont.GetWidth(str,20);
			// Centres the text on the button, then subtracts draw.x to move into the canvas's own
			// coordinates; a button at x=215 with width 120 and text width 40 gives 255-draw.x.
			this.draw.drawText("\\s[20]"+str, this.buttons[i].getX()+(this.buttons[i].width()-w)/2-this.draw.x, 10);
			
			str="增加好感值"+num[i]+"点";
			w=IFont.GetWidth(str,16);
			this.draw.drawText("\\s[16]"+str, this.buttons[i].getX()+(this.buttons[i].width()-w)/2-this.draw.x, 80);
		}
		
		this.draw.updateBitmap();
	}

	@Override
	public boolean update() 
	{
		if(!rund)return false;
		
		this.close.update();
		if(this.close.isClick())
		{
			this.dispose();
		}
		else
		{
			for(int i=0;i<this.buttons.length;i++)
			{
				this.buttons[i].update();
				if(this.buttons[i].isClick())
				{
					// type is stored for buy's SEvent to read.
					this.type=i;
					RV.rTask.SetMainEvent(this.buy);
					break;
				}
			}
		}
		
		return true;
	}

	RT.Event buy=new RT.Event() {
		// Carries the result of SEvent over to EEvent.
		boolean giftSend;
		@Override
		public boolean SEvent() 
		{
			this.giftSend=LUser.buyHi(choice,type);
			return false;
		}

		@Override
		public boolean EEvent() 
		{
			if(giftSend)
			{
				MainActivity.ShowToast("礼物赠送成功啦~n(*≧▽≦*)n");
				main.DrawItem();
			}
			return false;
		}
	};
	
	public void dispose()
	{
		this.fadeMask.disposeMin();
		this.close.dispose();
		this.back.dispose();
		this.draw.dispose();
		for(int i=0;i<this.buttons.length;i++)
		{
			this.buttons[i].dispose();
			this.buttons[i]=null;
		}
		
		this.buttons=null;
		rund=false;
	}

	

}
