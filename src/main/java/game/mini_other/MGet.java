/*
 * Shows a modal listing the entries of a DGet in a vertically scrolling viewport, with one line of
 * text and an ok button. init lays everything out and may move RV.save.teachIndex[0] forward.
 * update gives viewport movement priority, then either closes on ok or updates each item. dispose
 * releases every sprite and clears rund.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MGet extends MBase
{
    ISprite  fadeMask,back,draw;
    LItem[] items;
    IButton ok;
    IViewport viewport;
    String other;

    String color="\\c[255,255,255]";
	public void init(DGet get,String text)
    {
        this.fadeMask=RF.makerMask(9999);
        this.fadeMask.fade(0, 1, 20);

        this.back=new ISprite(RF.loadBitmap("receive_back.png"));

        this.back.setZ(10000);
        this.back.x=(540-this.back.width)/2;
        this.back.y=(960-this.back.height)/2;

        this.viewport=new IViewport(this.back.x+26,this.back.y+100,this.back.width-60,200);
        this.viewport.setZ(10050);

        this.items=new LItem[get.list.size()];
        for(int i=0;i<get.list.size();i++)
        {
        	DGet.item it=get.list.get(i);
            // Four per row in viewport coordinates: i=5 gives x=110 and y=100; i is also the z
            // order.
            this.items[i]=new LItem(it.id,it.type,(i%4)*100+10,(i/4)*90+10,i,this.viewport);
            // Counts of zero or less are not drawn.
            if(it.num>0)
            	this.items[i].drawNum(it.num);
        }

        this.viewport.isAutoMove=true;
        this.viewport.dir= IViewport.Dir.Vertical;

        this.ok=new IButton(RF.loadBitmap("ok_0.png"),RF.loadBitmap("ok_1.png"));
        this.ok.setZ(10001);
        this.ok.setX((540-this.ok.width())/2);
        this.ok.setY(660);
        
        this.draw=new ISprite(IBitmap.CBitmap(380, 60));
        this.draw.x=this.back.x+30;
        this.draw.y=this.back.y+320;
        this.draw.setZ(10002);
        
        this.draw.drawText(this.color+"\\s[22]"+text,10, 20);
        this.draw.updateBitmap();
        
        // teachIndex[0] becomes 19 when RF.isTeach(0, 18) holds, and 22 when RF.isTeach(0, 21)
        // holds.
        if(RF.isTeach(0, 18))
        {
        	RV.save.teachIndex[0]=19;
        }
        
        if(RF.isTeach(0, 21))
        {
        	RV.save.teachIndex[0]=22;
        }
        
        rund=true;
    }

	@Override
	public boolean update() 
	{
		if(!rund)return false;
		
		// While the viewport reports movement, ok and the items get no input that frame.
		if(this.viewport.updateMove())return true;
		
		this.ok.update();
		if(this.ok.isClick())
		{
			this.dispose();
		}
		else
		{
			for (int i = 0; i < this.items.length; i++) {
				this.items[i].update();
			}
		}

		return true;
	}
	
	public void dispose()
	{
		this.back.dispose();
		this.ok.dispose();
	
		for (int i = 0; i < this.items.length; i++) {
			this.items[i].dispose();
		}

		this.items=null;
		this.viewport.dispose();
		this.fadeMask.disposeMin();
		this.draw.dispose();
		rund=false;
	}
}
