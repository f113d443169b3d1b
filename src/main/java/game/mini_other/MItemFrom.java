/*
 * Shows a popup listing every stage whose reward list contains a given item id. init walks each
 * sheet, chapter and stage in RV.Frame, picks stages that give the item, and builds one label and
 * one button per stage in a scrolling viewport, plus a fixed first row. update gives input first
 * to the open mission panel, then to viewport scrolling, then to the close button and the row
 * buttons. A row button either replaces the scene with the main scene or opens the stage's mission
 * panel.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DMFrame;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SBase;
import game.scene.SMain;

import java.util.ArrayList;
import java.util.List;

/**
 * 出处列表
 */
public class MItemFrom extends MBase
{
	ISprite back;
	IViewport viewport;
	SBase scene;
	IButton[] buttons;
	ISprite[] textes;
	/**
	 * One entry per matching stage; row i of buttons and textes maps to list.get(i-1).
	 */
	List<itemF> list;
	IButton close;
	MMissionData missionData;
	class itemF
	{
		public int type;
		public String form;
		public DMFrame.data d;
	}
	ISprite mask;
	public void init(SBase sc,int id)
	{
		mask=RF.makerMask(999);
		mask.visible=true;
		mask.fade(0, 1, 30);
		close=new IButton(RF.loadBitmap("clothstore/cs_cancel_0.png"),RF.loadBitmap("clothstore/cs_cancel_1.png"));
		close.setZ(1001);
		back=new ISprite(RF.loadBitmap("clothstore/get_back.png"));
		back.setZ(1000);
		back.x=(540-back.width)/2;
		back.y=(960-back.height)/2;
		close.setX(back.x+back.width-64);
		close.setY(back.y+10);
		list=new ArrayList<itemF>();
		DMFrame frame=new DMFrame();
		for(DMFrame.Sheel s:RV.Frame.list)
		{
			DMFrame.Sheel ts=frame.new Sheel();
			ts.name=s.name;
			frame.list.add(ts);
			for(DMFrame.Chap c:s.list)
			{
				
				DMFrame.Chap tc=frame.new Chap();
				tc.name=c.name;
				tc.isRew=c.isRew;
				tc.index=c.index;
				ts.list.add(tc);
				for(int i=0;i<c.list.size();i++)
				{
					DMFrame.data d=c.list.get(i);
					// The reward string is read as comma-separated key:value pairs, e.g. with id
					// 12 the string "12:3,e5:1" matches on its first pair; pairs without a colon
					// are ignored.
					String[] items=d.item.split(",");
					boolean found=false;
					for(int j=0;j<items.length;j++)
					{
						String[] pair=items[j].split(":");
						if(pair.length>1)
						{
							// Keys containing "e" or "d" are skipped; any other key must be a
							// plain integer, since Integer.valueOf throws NumberFormatException on
							// other text.
							if(pair[0].indexOf("e")==-1&&pair[0].indexOf("d")==-1)
							{
								if(Integer.valueOf(pair[0])==id)
								{
									found=true;
								}
							}
						}
					}
					if(found)
					{
						itemF iff=new itemF();
						iff.d=d;
						// Only the first space-separated word of the chapter name is kept, e.g.
						// sheet "A", chapter "Ch1 Forest", stage "Boss" gives "A - Ch1 - Boss".
						iff.form=ts.name+" - "+c.name.split(" ")[0]+" - "+d.name;
						// Type 1 marks a stage with a positive score, the only kind whose button
						// opens the mission panel.
						if(d.score>0)
							iff.type=1;
						else
							iff.type=0;
						list.add(iff);
					}
				}
			}
		}
		
		viewport=new IViewport(back.x+20,back.y+100,back.width-40,back.height-130);
		viewport.setZ(1002);
		// One extra row at index 0 for the fixed first entry, so every list index is shifted by
		// one in the arrays.
		int length=list.size()+1;
		textes=new ISprite[length];
		buttons=new IButton[length];
		for(int i=0;i<length;i++)
		{
			ISprite s=new ISprite(IBitmap.CBitmap(400, 50),viewport);
			if(i==0)
				s.drawText("\\s[20]商城福袋抽取", 0, 0);
			else
				s.drawText("\\s[20]"+list.get(i-1).form, 0,0);
			s.updateBitmap();
			s.x=20;
			s.y=i*80+20;
			s.setZ(i+1);
			textes[i]=s;
			
			String[] strings={"goto_button_0.png","goto_button_1.png","noopen_button.png"};
			IButton b=null;
			if(i==0)
				b=new IButton(RF.loadBitmap("clothstore/"+strings[0]), RF.loadBitmap("clothstore/"+strings[1]),"",viewport,false);
			else
			{
				int st=list.get(i-1).type;
				// Type 0 rows use the same image for both button states and do nothing when
				// clicked.
				b=new IButton(RF.loadBitmap("clothstore/"+(st==1?strings[0]:strings[2])), RF.loadBitmap("clothstore/"+(st==1?strings[1]:strings[2])),"",viewport,false);
			}
			b.setX(300);
			b.setY(i*80+10);
			b.setZ(i+2);
			buttons[i]=b;
			
			
		}
		viewport.isAutoMove=true;
		viewport.dir=IViewport.Dir.Vertical;
		missionData=new MMissionData();
		scene=sc;
		rund=true;
	}
	@Override
	public boolean update()
	{
		if(!rund)return false;
		// While the mission panel is open it takes all input, so the list stays frozen underneath.
		if(missionData.update())return true;
		if(viewport.updateMove())return true;
		close.update();
		if(close.isClick())
		{
			dispose();
			return true;
		}
		for(int i=0;i<buttons.length;i++)
		{
			buttons[i].update();
			if(buttons[i].isClick())
			{
				if(i==0)
				{
					// The owning scene is disposed before the new main scene is installed.
					scene.dispose();
					dispose();
					IVal.scene=new SMain();
					return true;
				}
				else
				{
					itemF iff=list.get(i-1);
					
					if(iff.type==1)
					{
						missionData.init(iff.d,scene,this);
						return true;
					}
				}
			}
		}
		return true;
	}
	public void dispose()
	{
		mask.disposeMin();
		back.dispose();
		viewport.dispose();
		for(int i=0;i<buttons.length;i++)
		{
			buttons[i].dispose();
			buttons[i]=null;
		}
		buttons=null;
		for(int i=0;i<textes.length;i++)
		{
			textes[i].dispose();
			textes[i]=null;
		}
		textes=null;
		list.clear();
		close.dispose();
		rund=false;
	}

}
