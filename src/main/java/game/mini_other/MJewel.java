/*
 * Shows the control panel for one gem slot, offering remove, exchange and a group view. Each
 * removal or equip change is sent to LUser.equipjw as a main event on RV.rTask. A successful
 * result sets reflash and closes the panel. Exchange opens an MEquipSelect; when that selector
 * leaves a non-empty rOne, update takes it as the new gem and sends the equip event. The group
 * button closes the panel and hands the slot indices to the owning scene.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.data.DGemCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SJewel;

public class MJewel extends MBase
{

	ISprite back;
	LItem item;
	ISprite draw;
	IButton close;
	IButton remove;
	IButton exchange;
	IButton group;
	/**
	 * Set only after a successful equip or remove, for the owning scene to read after the panel
	 * closes.
	 */
	public boolean reflash;
	MEquipSelect mEquipSelect;
	/**
	 * Slot coordinates passed as strings to LUser.equipjw and to the scene's group view.
	 */
	int index,jindex;
	SJewel main;
	ISprite mask;
	public void init(SJewel jewel,DItem item,int i,int j)
	{
		index=i;
		jindex=j;
		// one starts as the current gem's identifier and is replaced by the selector's choice
		// before an equip.
		one=item.one;
		main=jewel;
		mask=RF.makerMask(999);
		mask.fade(0, 1, 20);
		back=new ISprite(RF.loadBitmap("jewel/jewel_ctrl_back.png"));
		back.setXY((540-back.width)/2, (960-back.height)/2);
		back.setZ(1000);
		
		draw=new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setZ(1002);
		draw.x=back.x;
		draw.y=back.y;
		
		this.item=new LItem(item.id, item.type, back.x+38, back.y+109, 1010);
	
		close=new IButton(RF.loadBitmap("jewel/close_0.png"),RF.loadBitmap("jewel/close_1.png"));
		close.setZ(1001);
		close.setX(450);
		close.setY(back.y+10);
		
		remove=new IButton(RF.loadBitmap("jewel/unload_2.png"),RF.loadBitmap("jewel/unload_1.png"));
		remove.setZ(1050);
		remove.setX(back.x+35);
		remove.setY(back.y+215);
	
		exchange=new IButton(RF.loadBitmap("jewel/exchange_0.png"),RF.loadBitmap("jewel/exchange_1.png"));
		exchange.setZ(1050);
		exchange.setX(back.x+205);
		exchange.setY(back.y+215);
	
		group=new IButton(RF.loadBitmap("jewel/group_0.png"),RF.loadBitmap("jewel/group_1.png"));
		group.setZ(1050);
		group.setX(back.x+375);
		group.setY(back.y+215);
		
		updateDraw(item);
		reflash=false;
		mEquipSelect=new MEquipSelect();
		rund=true;
	}
	public void updateDraw(DItem di)
	{
		draw.clearBitmap();
		DGemCof dgc=di.fGC();
		draw.drawText("\\s[20]"+dgc.name, 135, 100);
		// The description is wrapped to 400 pixels below the 20-size name.
		draw.drawText("\\s[16]"+dgc.msg, 135, 135,true,400);
		draw.updateBitmap();
	}
	String one;
	/**
	 * The result of equipjw is kept in e between the two callbacks, so EEvent closes the panel
	 * only on success; mode 0 here versus 1 in rem.
	 */
	RT.Event equipEvent=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e= LUser.equipjw(index+"", jindex+"", one,0);
			return false;
		}
		
		@Override
		public boolean EEvent()
		{
			if(e)
			{
				reflash=true;
				dispose();
			}
			return false;
		}
	};
	RT.Event rem=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e= LUser.equipjw(index+"", jindex+"", one,1);
			return false;
		}
		
		@Override
		public boolean EEvent()
		{
			if(e)
			{
				reflash=true;
				dispose();
			}
			return false;
		}
	};
	@Override
	public boolean update()
	{
		if(!rund)return false;
		// An open selector takes all input first.
		if(mEquipSelect.update())return true;
		if(mEquipSelect.rOne.length()>0)
		{
			one=mEquipSelect.rOne;
			// Clearing rOne makes each selection trigger exactly one equip event.
			mEquipSelect.rOne="";
			RV.rTask.SetMainEvent(equipEvent);
		}
		close.update();
		if(close.isClick())
			dispose();
		remove.update();
		if(remove.isClick())
		{
			RV.rTask.SetMainEvent(rem);
			return true;
		}
		exchange.update();
		if(exchange.isClick())
		{
			// Opens the selector in mode 4 with no other context.
			mEquipSelect.init(null, null, 0, 4,null);
			return true;
		}
		group.update();
		if(group.isClick())
		{
			dispose();
			main.goGroup();
			// This relies on goGroup() having set main.run.
			main.run.setOne(index, jindex);
		}
		return true;
	}
	public void dispose()
	{
		mask.disposeMin();
		back.dispose();
		item.dispose();
		draw.dispose();
		close.dispose();
		remove.dispose();
		exchange.dispose();
		group.dispose();
		rund=false;
	}
}
