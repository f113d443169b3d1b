/*
 * Shows a modal slider for choosing how many of an item to use or buy. init draws the item's icon
 * and name and, depending on t, either the owned count (0) or the description and a cost line (1).
 * Each update call handles the close, min, max and ok buttons and otherwise calls move, which
 * drags the slider thumb and turns its x offset into num. The caller reads num after the panel
 * closes: close resets it to 0, ok leaves the chosen value.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DEquipCof;
import game.data.DGemCof;
import game.data.DItem;
import game.data.DItemCof;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;

/**
 * 选择物品数量
 */
public class MItmeNum extends MBase
{
	ISprite back;
	IButton close;
	IButton bmin,bmax;
	ISprite pos,numback;
	ISprite draw;
	/**
	 * tempnum holds the last num drawn, so updateNum runs only when the value changes; init sets
	 * it to -1 so the first move always redraws.
	 */
	int max=0,tempnum=0;
	Bitmap numb;
	public int num=0;
	int type;
	boolean ismove;
	IButton ok;
	/**
	 * Price per unit, multiplied by num only in the buy cost line.
	 */
	int price;
	ISprite mask;
	public void init(DItem item,int max,int t,int pr)
	{
		this.max=max;
		num=0;
		// Forces the first comparison in move to differ from any computed num, which is always at
		// least 1.
		tempnum=-1;
		type=t;
		price=pr;
		mask=RF.makerMask(999);
		mask.fade(0, 1, 20);
		back=new ISprite(IBitmap.CBitmap(502, 354));
		back.setXY((540-back.width)/2, (960-back.height)/2);
		back.setZ(1000);
		if(type==0)
			back.drawBitmap(RF.loadBitmap("bag/use_back.png"), 0,0,true);
		else
			back.drawBitmap(RF.loadBitmap("mall/use_back.png"), 0,0,true);
		Paint p=new Paint();
		p.setTextSize(20);

		Object obj=LItem.drawFor(back, item.id, item.type, 45, 100, 0);
		if(obj instanceof DItemCof)
			back.drawText(RF.getSColor()+"\\s[18]"+((DItemCof) obj).name, 135, 105);
		else if(obj instanceof DEquipCof)
			back.drawText(RF.getSColor()+"\\s[18]"+((DEquipCof) obj).name, 135, 105);
		else if(obj instanceof DGemCof)
			back.drawText(RF.getSColor()+"\\s[18]"+((DGemCof) obj).name, 135, 105);
		if(type==0)
			back.drawText(RF.getSColor()+"\\s[15]当前拥有:"+max, 135, 130);
		else
		{
			if(obj instanceof DItemCof)
				back.drawText(RF.getSColor()+"\\s[18]"+((DItemCof) obj).msg, 135, 130,true,400);
			else if(obj instanceof DEquipCof)
				back.drawText(RF.getSColor()+"\\s[18]"+((DEquipCof) obj).msg, 135, 130,true,400);
			else if(obj instanceof DGemCof)
				back.drawText(RF.getSColor()+"\\s[18]"+((DGemCof) obj).msg, 135, 130,true,400);
		}
		draw=new ISprite(IBitmap.CBitmap(400, 100));
		draw.x=back.x+50;
		draw.y=back.y+245;
		draw.setZ(1050);
		
		// The slider track spans 280 pixels, from back.x+105 to back.x+385, which move uses as the
		// full range.
		back.drawBitmap(RF.loadBitmap("bag/line.png"), 105,223,rund);
		back.updateBitmap();
		close=new IButton(RF.loadBitmap("bag/bag_cancel_0.png"), RF.loadBitmap("bag/bag_cancel_1.png"));
		close.setZ(1001);
		close.setX(440);
		close.setY(back.y+8);
		bmin=new IButton(RF.loadBitmap("bag/min_0.png"), RF.loadBitmap("bag/min_1.png"));
		bmin.setZ(1002);
		bmin.setX(back.x+45);
		bmin.setY(back.y+210);
		bmax=new IButton(RF.loadBitmap("bag/max_0.png"), RF.loadBitmap("bag/max_1.png"));
		bmax.setZ(1001);
		bmax.setX(back.x+395);
		bmax.setY(back.y+210);
		ok=new IButton(RF.loadBitmap("bag/bag_allbutton_0.png"), RF.loadBitmap("bag/bag_allbutton_1.png")," ",null,false);
		if(type==0)
			ok.drawTitle("使用");
		else
			ok.drawTitle("购买");
		ok.setZ(1001);
		ok.setX((540-ok.width())/2);
		ok.setY(back.y+290);
		pos=new ISprite(RF.loadBitmap("bag/point.png"));
		pos.x=back.x+105;
		pos.y=back.y+217;
		pos.setZ(1010);
		numb=RF.loadBitmap("bag/num_back.png");
		numback=new ISprite(IBitmap.CBitmap(44, 30));
		numback.setZ(1011);
		numback.y=back.y+185;
		// Draws once here before pos has been moved; move redraws as soon as num changes.
		updateNum();
		numback.x=pos.x-10;
		rund=true;
	}
	public void updateNum()
	{
		numback.clearBitmap();
		numback.drawBitmap(numb, 0,0,false);
		Paint p=new Paint();
		p.setTextSize(13);
		int w=IFont.GetWidth(String.valueOf(num), p);
		// Centres the number in a 42-pixel box, e.g. a text width of 20 gives an x of 11.
		numback.drawText("\\c[255,255,255]\\s[13]"+num, (42-w)/2, 1);
		numback.updateBitmap();
		if(type==1)
		{
			draw.clearBitmap();
			// Cost is num times price, e.g. 3 at 50 each shows 150.
			draw.drawText("\\s[15]购买："+num+"   花费："+(num*price)+"钻", 0, 0);
			draw.updateBitmap();
		}
	}
	@Override
	public boolean update()
	{
		if(!rund)return false;
		close.update();
		if(close.isClick())
		{
			// A zero num tells the caller the dialog was cancelled.
			num=0;
			dispose();
			return true;
		}
		bmin.update();
		if(bmin.isClick())
		{
			// The min and max buttons only move the thumb; num is recalculated on the next update
			// that reaches move.
			pos.x=back.x+105;
			return true;
		}
		bmax.update();
		if(bmax.isClick())
		{
			pos.x=back.x+385;
			return true;
		}
		ok.update();
		if(ok.isClick())
		{
			dispose();
			return true;
		}
		move();
		return true;
	}
	public void move()
	{
		// Dragging starts only when the touch lands on the thumb and continues until any touch-up.
		if(pos.isSelected()&&IInput.OnTouchDown)
			ismove=true;
		if(IInput.OnTouchUp)
			ismove=false;
		if(ismove)
			pos.x=IInput.TouchXG();
		if(pos.x<back.x+105)pos.x=back.x+105;
		if(pos.x>back.x+385)pos.x=back.x+385;
		numback.x=pos.x-8;
		// Integer scaling of the thumb offset, e.g. max 10 at offset 140 gives 10*140/280 = 5;
		// offset 280 gives exactly max.
		num=max*(pos.x-105-back.x)/280;
		// Clamped to at least 1, so the left end and a max of 0 both yield 1.
		if(num<=0)num=1;
		if(num!=tempnum)
		{
			tempnum=num;
			updateNum();
		}
	}
	public void dispose()
	{
		draw.dispose();
		back.dispose();
		mask.disposeMin();
		close.dispose();
		bmax.dispose();
		bmin.dispose();
		pos.dispose();
		// The number background bitmap is freed with Android's Bitmap.recycle and cleared so it is
		// not drawn again.
		numb.recycle();
		ok.dispose();
		numb=null;
		numback.dispose();
		rund=false;
	}
}
