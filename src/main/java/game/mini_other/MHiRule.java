/*
 * Shows a scrollable rules panel listing the rewards for affection levels 1 to 10. addItem fills
 * list with HiItem rows, and drawMain paints them once onto a tall canvas inside a vertical
 * viewport. update moves the viewport and closes on the close button. dispose releases the sprites
 * and clears rund.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.logic.LItem;
import game.root.MBase;
import game.root.RF;

import java.util.ArrayList;
import java.util.List;

public class MHiRule extends MBase
{
	ISprite back,draw,fadeMask;
	IButton close;
	IViewport viewport;
	List<HiItem> list;
	
	public void init()
	{
		this.list=new ArrayList<HiItem>();
		
		this.fadeMask=RF.makerMask(999);
		this.fadeMask.fade(0, 1, 20);
		
		this.back=new ISprite(RF.loadBitmap("fight/rules_back.png"));
		this.back.setZ(1001);
		this.back.setXY((540-this.back.width)/2,
				(960-this.back.height)/2);
		
		this.viewport=new IViewport(this.back.x+20, this.back.y+90, 
				this.back.width-40, this.back.height-120);
		
		this.viewport.setZ(1002);
		this.viewport.isAutoMove=true;
		this.viewport.dir=IViewport.Dir.Vertical;
		
		// Canvas height is fixed at 1200; with ten rows 100 pixels apart, the last row's icons
		// start at y=990.
		this.draw=new ISprite(IBitmap.CBitmap(this.viewport.width,1200),this.viewport);
		
		this.close=new IButton(RF.loadBitmap("fight/cancel_0.png"),
				RF.loadBitmap("fight/cancel_1.png"));
		
		this.close.setZ(1002);
		this.close.setX(420);
		this.close.setY(this.back.y+15);
		
		this.addItem();
		this.drawMain();
		rund=true;
	}
	
	public void addItem()
	{
		// itemID and itemNum are parallel and must be the same length; level 3 shows ids 2, 12 and
		// 70 with counts 1, 1 and 10.
		this.list.add(new HiItem(1,new int[]{1,11},new int[]{1,1}));
		this.list.add(new HiItem(2,new int[]{2,11},new int[]{1,2}));
		this.list.add(new HiItem(3,new int[]{2,12,70},new int[]{1,1,10}));
		this.list.add(new HiItem(4,new int[]{2,12,70},new int[]{2,2,20}));
		this.list.add(new HiItem(5,new int[]{21,2,13,70},new int[]{1,2,1,20}));
		this.list.add(new HiItem(6,new int[]{21,2,13,70},new int[]{1,2,2,30}));
		this.list.add(new HiItem(7,new int[]{21,2,13,70},new int[]{2,2,2,30}));
		this.list.add(new HiItem(8,new int[]{21,2,13,70},new int[]{2,2,3,30}));
		this.list.add(new HiItem(9,new int[]{21,2,13,70},new int[]{3,2,5,40}));
		this.list.add(new HiItem(10,new int[]{21,2,13,70},new int[]{5,2,10,50}));
	}
	
	public void drawMain()
	{
		this.draw.clearBitmap();
		
		this.draw.drawText("\\s[18]好感度奖励", 0, 0);
		this.draw.drawBitmap(RF.loadBitmap("fight/line1.png"),0,24,true);
		this.draw.drawText("\\s[14]好感度达到指定等级，问候即可获得对应奖励",0,30);
		
		for(int i=0;i<this.list.size();i++)
		{
			HiItem hiItem=this.list.get(i);
			// Rows are 100 pixels apart; each row's icons sit 26 pixels below its title, spaced 82
			// pixels across.
			this.draw.drawText("\\s[16]好感度"+hiItem.index+"级",0,i*100+64);
			
			for(int j=0;j<hiItem.itemID.length;j++)
			{
				LItem.drawFor(this.draw, hiItem.itemID[j], 0,j*82+0,i*100+90,hiItem.itemNum[j]);
			}
		}
		this.draw.updateBitmap();
	}
	
	/**
	 * One reward row: its level label plus parallel id and count arrays.
	 */
	class HiItem
	{
		int index;
		int[] itemID;
		int[] itemNum;
		
		public HiItem(int index,int[] itemID,int[] itemNum)
		{
			this.index=index;
			this.itemID=itemID;
			this.itemNum=itemNum;
		}
	}
	
	@Override
	public boolean update()
	{
		if(!rund)return false;
		
		// The result of updateMove is ignored, so close still responds while the list is moving.
		this.viewport.updateMove();
		
		this.close.update();
		
		if(this.close.isClick())
		{
			this.dispose();
		}
		
		return true;
	}
	
	public void dispose()
	{
		this.fadeMask.disposeMin();
		this.back.dispose();
		this.draw.dispose();
		this.close.dispose();
		this.viewport.dispose();
		rund=false;
	}
}
