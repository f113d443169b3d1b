/*
 * Shows a leaderboard scene with three tabs mapped to rank types 2, 1 and 3, which read RV.rankA,
 * RV.rankC and RV.rankP. loadRank uses the stored list when it has entries; otherwise it queues an
 * event that calls LUser.readRank and then rebuilds. updateRank disposes the old rows and draws
 * one 64-high row sprite per entry inside a scrolling viewport, recording endPos as the scroll
 * limit. update lets the scroll helpers act first, performs the first load on the first call, then
 * handles close and tab input.
 */
package game.mini_main;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DRank;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SBase;
import game.scene.SMain;

import java.util.ArrayList;
import java.util.List;

public class MRank extends SBase
{
	ISprite back;
	IButton close;
	List<ICheck> checks;
	ISprite draw;
	ISprite[] rankSprites;
	/**
	 * Selected rank type: 1 reads rankC, 2 rankA, 3 rankP. Tab 0 maps to 2, tab 1 to 1 and tab 2
	 * to 3.
	 */
	int oType = 0;
	IViewport viewport;
	/**
	 * Scroll limit passed to move_bar and auto_bar: total row height minus the viewport height.
	 */
	int endPos;
	/**
	 * Set in Init so that the first update performs the initial load.
	 */
	boolean first;
	
	@Override
	public void Init()
	{
		back = new ISprite(RF.loadBitmap("rank/rank_back.png"));
		
		close = new IButton(RF.loadBitmap("rank/close_0.png"),
				            RF.loadBitmap("rank/close_1.png"));
		close.setZ(30);
		close.setX(20);
		close.setY(20);
		
		checks = new ArrayList<ICheck>();
		
		String[] name = new String[]{"星实力","财富","竞技场"};
		
		for ( int i=0 ; i<3 ; i++ )
		{
			ICheck c = new ICheck(RF.loadBitmap("rank/choice_1.png"),
					              RF.loadBitmap("rank/choice_0.png"),name[i],null,i == 0);
			c.setZ(10+i);
			c.setX(20+i*120);
			c.setY(130);
			checks.add(c);
			c.setOtherCheck(checks);
		}
		
		draw = new ISprite(IBitmap.CBitmap(back.width, 30));
		draw.setZ(1030);
		draw.x = back.x;
		draw.y = back.y + 193;
		
		// Rows belong to this viewport, so their y values start at 0 and scrolling goes through
		// viewport.oy.
		viewport = new IViewport(back.x , back.y + 230 , back.width , back.height - 390);
		viewport.setZ(1020);
		
		oType = 2;
		first = true;
	}
	
	public void loadRank()
	{
		// Each load starts scrolled back to the top.
		viewport.oy = 0;
		switch(oType)
		{
		case 1:
			if ( RV.rankC==null || RV.rankC.size()<=0 )
			{
				RV.rTask.SetMainEvent(event);
			}
			else
			{
				updateRank();
			}
			break;
		case 2:
			if ( RV.rankA==null || RV.rankA.size()<=0 )
			{
				RV.rTask.SetMainEvent(event);
			}
			else
			{
				updateRank();
			}
			break;
		case 3:
			if ( RV.rankP==null || RV.rankP.size()<=0 )
			{
				RV.rTask.SetMainEvent(event);
			}
			else
			{
				updateRank();
			}
			break;
		}
	}
	
	/**
	 * Reads whatever oType is current when SEvent runs and rebuilds the rows only when
	 * LUser.readRank returned true.
	 */
	RT.Event event = new RT.Event()
	{
		boolean e;

		@Override
		public boolean SEvent()
		{
			e = LUser.readRank(oType);
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if (e) updateRank();
			return false;
		}
	};
	
	public void updateRank()
	{
		List<DRank> ranks = null;
		
		if ( oType==1 )
		{
			ranks = RV.rankC;
		}
		else if ( oType==2 )
		{
			ranks = RV.rankA;
		}
		else if ( oType==3 )
		{
			ranks = RV.rankP;
		}
		
		// Old rows are disposed before the null check, so a type with no list leaves the viewport
		// empty.
		if ( rankSprites!=null )
		{
			for(int i=0;i<rankSprites.length;i++)
			{
				rankSprites[i].dispose();
				rankSprites[i] = null;
			}
			rankSprites = null;
		}
		
		if ( ranks==null ) return;
		
		draw.clearBitmap();
		draw.drawText(RF.getSColor()+"\\s[16]名次", 50, 0);
		draw.drawText(RF.getSColor()+"\\s[16]昵称", 180, 0);
		if ( oType==1 )
		{
			draw.drawText(RF.getSColor()+"\\s[16]钻石", 370, 0);
		}
		else if ( oType==2 )
		{
			draw.drawText(RF.getSColor()+"\\s[16]星实力", 370, 0);
		}
		draw.updateBitmap();
		
		Bitmap bb1 = RF.loadBitmap("rank/bar_0.png");
		Bitmap bb2 = RF.loadBitmap("rank/bar_1.png");
		
		rankSprites = new ISprite[ranks.size()];
		
		for(int i=0;i<rankSprites.length;i++)
		{
			ISprite s = new ISprite(IBitmap.CBitmap(bb1.getWidth(), bb1.getHeight()),viewport);
			DRank r = ranks.get(i);
			// The player's own entry uses the second bar image; ranks 1 to 3 get an image named
			// after the rank number instead of a number drawn as text.
			if ( r.uid == RV.User.uid )
			{
				s.drawBitmap(bb2, 0, 0, false);
			}
			else
			{
				s.drawBitmap(bb1, 0, 0, false);
			}
			if ( r.rank<=3 )
			{
				s.drawBitmap(RF.loadBitmap("rank/no"+r.rank+".png"), 20, 8, true);
			}
			else
			{
				s.drawText(RF.getSColor()+"\\s[20]"+r.rank, 23, 18);
			}
			
			s.drawBitmap(RF.loadBitmap("vip/vip"+r.vipLevel+".png"),85,16,true);
			s.drawText(RF.getSColor()+"\\s[23]"+r.name, 150, 15);
			// Only types 1 and 2 have a value column; type 3 rows show rank, VIP badge and name.
			if ( oType < 3 )
			{
				s.drawText(RF.getSColor()+"\\s[16]"+r.num, 350, 18);
			}
			s.updateBitmap();
			s.x = 25;
			s.y = i*64;
			s.setZ(i);
			rankSprites[i] = s;
		}
		// Example: 20 rows of 64 in a 500-high viewport give 1280 - 500 = 780.
		endPos = rankSprites.length*64 - viewport.height;
	}
	
	@Override
	public void update()
	{
		// When any of these helpers returns true, the rest of update is skipped for that call.
		if ( RF.updateTouch() ) return;
		
		if ( RF.move_bar(viewport, endPos) ) return;
		
		if ( RF.auto_bar(viewport, endPos) ) return;
		
		if ( first )
		{
			first = false;
			oType = 2;
			loadRank();
			updateRank();
		}
		
		close.update();
		if ( close.isClick() )
		{
			dispose();
			IVal.scene = new SMain();
			return;
		}
		
		for(int i=0;i<checks.size();i++)
		{
			checks.get(i).update();
			// Any tab reporting mouseOn reloads its type; because loadRank reuses a stored list,
			// repeat calls only rebuild the rows.
			if ( checks.get(i).mouseOn )
			{
				if ( i==0 )
				{
					oType = 2;
				}
				else if ( i==1 )
				{
					oType = 1;
				}
				else if ( i==2 )
				{
					oType = 3;
				}
				loadRank();
			}
		}
	}
	
	@Override
	public void dispose()
	{
		back.dispose();
		close.dispose();
		int i;
		for(i=0;i<checks.size();i++)
		{
			checks.get(i).dispose();
		}
		if ( rankSprites!=null )
		{
			for(i=0;i<rankSprites.length;i++)
			{
				rankSprites[i].dispose();
				rankSprites[i] = null;
			}
			rankSprites = null;
		}
		draw.dispose();
		// checks ends up null, so update must not be called after dispose.
		checks.clear();
		viewport.dispose();
		checks = null;
	}
}
