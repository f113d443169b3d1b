/*
 * Builds a modal panel that strengthens one equipment piece by consuming up to eight other pieces
 * placed in slots. The array ones holds each slot's key and items holds that slot's sprite;
 * madeItem keeps them in step, filling a slot from the MEquipSelect picker or from the auto-fill
 * in select(). updateDraw repaints the level, its cap and a cost of twice madeExp from the current
 * slots. Pressing go runs validation, then hands rEvent to RV.rTask: SEvent sends the request
 * through LUser.equipQh, and EEvent reloads the piece, empties the slots and plays the particle.
 * update returns false once dispose has cleared rund.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.data.DEquipCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class MEquipStrengthen extends MBase
{
	ISprite fadeMask,back,draw;
	DItem data;
	DEquipCof dataCof;
	/**
	 * One key per slot; null marks an empty slot, and index i lines up with items[i] and
	 * buttons[i].
	 */
	String[] ones;
	LItem  mainItem;
	IButton[] buttons;
	LItem[] items;
	IButton close,go,select;
	MEquipSelect mEquipSelect;
	/**
	 * Slot whose button opened the picker, read when the picker hands back a key.
	 */
	int selectIndex;
	IParticle particle;
	String color="\\c[255,202,127]";
	/**
	 * Caps indexed by sLv-1, so sLv must be 1 to 10; sLv 3 caps lv at 60.
	 */
	int[] maxLv={
			20,40,60,80,100,
			120,150,180,240,350
	};
	/**
	 * Set only after a successful strengthen and reset by init.
	 */
	public boolean isStrengthened;
	public void init(DItem data,DEquipCof dataCof)
	{
		isStrengthened=false;
		this.data=data;
		this.dataCof=dataCof;
		this.ones=new String[8];
		this.fadeMask=RF.makerMask(1999);
		this.fadeMask.fade(0, 1, 20);
		
		this.close=new IButton(RF.loadBitmap("break_a.png"),RF.loadBitmap("break_b.png"));
		this.close.setZ(2001);
		this.close.setX(400);
		this.close.setY(135);
		
		this.back=new ISprite(RF.loadBitmap("equip/qianghua_back.png"));
		this.back.setZ(2000);
		this.back.x=(480-this.back.width)/2;
		this.back.y=(800-this.back.height)/2;
		
		// Blank canvas the size of back, laid over it, which updateDraw repaints.
		this.draw=new ISprite(IBitmap.CBitmap(this.back.width,this.back.height));
		this.draw.setXY(this.back.x,this.back.y);
		this.draw.setZ(2100);
		
		mainItem=new LItem(data.id,1,208,190,2010);

		buttons=new IButton[8];
		for(int i=0;i<this.buttons.length;i++)
		{
			this.buttons[i]=new IButton(RF.loadBitmap("equip/select_0.png"),RF.loadBitmap("equip/select_1.png"));
			this.buttons[i].setZ(i+2030);
			// Two rows of four: i=5 gives x=5%4*97+60=157 and y=1*85+395=480.
			this.buttons[i].setX(i%4*97+60);
			this.buttons[i].setY((i/4)*85+395);
		}
		
		
		this.go=new IButton(RF.loadBitmap("equip/qianghua_0.png"),RF.loadBitmap("equip/qianghua_1.png"));
		this.go.setZ(2100);
		this.go.setY(620);
		this.go.setX(220);
		
		this.select=new IButton(RF.loadBitmap("equip/yijian_0.png"),RF.loadBitmap("equip/yijian_1.png"));
		this.select.setZ(2100);
		this.select.setY(620);
		this.select.setX(340);
		
		// updateDraw reads ones through madeExp, so ones must be created before this call.
		this.updateDraw();
		
		this.items=new LItem[8];
		this.mEquipSelect=new MEquipSelect();
		
		this.particle=new IParticle(new Bitmap[]{
				RF.loadBitmap("light/l1.png"),
				RF.loadBitmap("light/l2.png")
		}, 20, 40, 1, null);

		this.particle.setZ(2500);
		this.particle.x=220;
		this.particle.y=212;
		this.particle.radii=200;
		
		rund=true;
	}
	
	public void updateDraw()
	{
		this.draw.clearBitmap();
		
		// The text is measured with a size-14 Paint so it can be centred across back.
		String text="等级:"+this.data.lv+"/"+this.maxLv[this.data.sLv-1];
		
		Paint p=new Paint();
		p.setTextSize(14);
		int w=IFont.GetWidth(text, p);
		
		this.draw.drawText(this.color+"\\s[14]"+text, (this.back.width-w)/2, 138);
		
		
		// The gold icon goes 5 pixels past the end of the cost text, which starts at x=20.
		text="花费:"+this.madeExp()*2;
		w=IFont.GetWidth(text, p);
		this.draw.drawText(this.color+"\\s[14]"+text, 20, 460);
		this.draw.drawBitmap(RF.loadBitmap("equip/gold.png"),w+25,460,true);
		
		this.draw.updateBitmap();
	}
	
	public int getSize()
	{
		int count=0;
		for(String one:this.ones)
		{
			if(one!=null)count++;
		}
		
		return count;
	}
	
	/**
	 * For each filled slot, scans the item list for type-1 entries with that key and an id above
	 * 1000, adding 200, 400, 600 or 1000 for ids 1001 to 1004. Other ids add nothing. Slots
	 * matching ids 1001 and 1003 give 800, so the cost shown is 1600.
	 */
	public int madeExp()
	{
		int exp=0;
		for(int i=0;i<this.ones.length;i++)
		{
			if(this.ones[i]!=null)
			{
				for(int j=0;j<RV.User.item.size();j++)
				{
					DItem item=RV.User.item.get(j);
					
					if(item.type==1&&item.one.equals(this.ones[i])&&item.id>1000)
					{
						if(item.id==1001)exp+=200;
						else if(item.id==1002)exp+=400;
						else if(item.id==1003)exp+=600;
						else if(item.id==1004)exp+=1000;
					}
				}
			}
		}
		
		
		return exp;
	}
	
	/**
	 * strengthenOk carries the result of SEvent over to EEvent.
	 */
	RT.Event rEvent=new RT.Event() {
		
		@Override
		public boolean SEvent()
		{
			String addOnes="";
			for(String one:ones)
			{
				if(one!=null)addOnes+=","+one;
			}
			
			// Drops the leading comma; go only queues this event when getSize() is at least 1, so
			// the string is not empty here.
			addOnes=addOnes.substring(1);
			
			this.strengthenOk=LUser.equipQh(data.one,2,addOnes);
			
			return false;
		}
		boolean strengthenOk;
		@Override
		public boolean EEvent() {

			if(this.strengthenOk)
			{
				// Reloads the piece by its key so updateDraw shows the new lv.
				data=LItem.findEquip(data.one);
				
				for(int i=0;i<items.length;i++)
				{
					if(items[i]!=null)
					{
						items[i].dispose();
						items[i]=null;
					}
				}
				
				ones=new String[8];
				updateDraw();
				particle.play();
				isStrengthened=true;
			}
			return false;
		}
	};
	
	@Override
	public boolean update() 
	{
		if(!rund)return false;
		
		// While the picker is open, it takes all input for the frame.
		if(this.mEquipSelect.update())return true;
		
		// A non-empty rOne is the key picked for selectIndex; clearing it stops the slot from
		// being filled again on the next frame.
		if(this.mEquipSelect.rOne.length()>0)
		{
			this.madeItem(selectIndex,this.mEquipSelect.rOne);
			this.mEquipSelect.rOne="";
			this.updateDraw();
		}
		
		// Only one control is handled per frame, in this order: close, go, auto-fill, then the
		// slots.
		this.close.update();
		if(this.close.isClick())
		{
			this.dispose();
		}
		else
		{
			this.go.update();
			if(this.go.isClick())
			{
				// Checks run in order: at least one slot filled, money of at least twice madeExp,
				// then lv below the cap for sLv.
				if(this.getSize()<1)
				{
					MainActivity.ShowToast("您并没有选择要吞噬的装备");
				}
				else if(RV.User.money<this.madeExp()*2)
				{
					MainActivity.ShowToast("金币不足");
				}
				else if(this.data.lv>=this.maxLv[this.data.sLv-1])
				{
					MainActivity.ShowToast("装备已强化至最高等级");
				}
				else
				{
					RV.rTask.SetMainEvent(this.rEvent);
				}
			}
			else
			{
				this.select.update();
				if(this.select.isClick())
				{
					this.select();
				}
				else
				{
					for(int i=0;i<this.buttons.length;i++)
					{
						this.buttons[i].update();
						if(this.buttons[i].isClick())
						{
							this.selectIndex=i;
							List<String> list=new ArrayList<String>();
							for(int j=0;j<this.ones.length;j++)
							{
								list.add(ones[j]);
							}
							list.add(data.one);
							
							// Passes the current slot keys, nulls included, and the piece itself.
							this.mEquipSelect.init(null,"", 0, 1, list);
							
							break;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Auto-fill clears every slot, then fills from slot 0 with type-1 items whose config lv is
	 * below 4 or whose id is above 1000, in inventory order, leaving out the piece being
	 * strengthened.
	 */
	public void select()
	{
		this.ones=new String[8];
		for(int i=0;i<this.items.length;i++)
		{
			if(this.items[i]!=null)
			{
				this.items[i].dispose();
				this.items[i]=null;
			}
		}
		
		int slot=0;
		for(int i=0;i<RV.User.item.size();i++)
		{
			DItem item=RV.User.item.get(i);
			DEquipCof ec=LItem.findEquipCof(item.id);
			
			// Stops once slots 0 to 7 are all used.
			if(slot>7)break;
			if(item.type==1&&!item.one.equals(data.one))
			{
				if(ec.lv<4||ec.id>1000)
				{
					this.madeItem(slot,item.one);
					slot++;
				}
			}
		}
		 
		this.updateDraw();
	}
	
	/**
	 * Stores a copy of the key, takes the id of the first type-1 item with that key (-1 if none
	 * matches), then replaces any sprite already in the slot. The sprite for index 5 sits at
	 * 160,483, three pixels inside its button at 157,480.
	 */
	public void madeItem(int index,String one)
	{
		int id=-1;
		this.ones[index]=new String(one);
		
		for(int i=0;i<RV.User.item.size();i++)
		{
			DItem item=RV.User.item.get(i);
			if(item.type==1&&item.one.equals(one))
			{
				id=item.id;
				break;
			}
		}
		
		if(this.items[index]!=null)
		{
			this.items[index].dispose();
			this.items[index]=null;
		}
		
		this.items[index]=new LItem(id,1,63+(index%4)*97,398+(index/4)*85,index+2050);
	}
	
	/**
	 * Clearing rund at the end makes update return false from then on.
	 */
	public void dispose()
	{
		this.back.dispose();
		this.draw.dispose();
		this.mainItem.dispose();
		this.close.dispose();
		this.fadeMask.disposeMin();
		for(int i=0;i<this.buttons.length;i++)
		{
			this.buttons[i].dispose();
		}
		
		for(int i=0;i<this.items.length;i++)
		{
			if(this.items[i]!=null)
			{
				this.items[i].dispose();
			}
		}
		
		this.go.dispose();
		this.select.dispose();
		this.particle.dispose();
		this.buttons=null;
		this.items=null;
		rund=false;
	}
}
