/*
 * Shows one letter above the list panel, using z values from 1999 up, higher than the list's 999
 * to 1060. The panel holds the title, the message body, the attached rewards parsed from
 * letter.item and a claim button. A claim click queues event: SEvent waits for RV.letterLock,
 * takes it, calls LUser.readLetter and keeps the result. EEvent then releases the lock and, on
 * success, removes the letter from RV.letters, has the owning MLetter rebuild its list and
 * disposes this panel.
 */
package game.mini_main;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DLetter;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class MLetterDetail extends MBase {
	
	ISprite mask, back,draw;
	IButton close;
	IButton button;
	DLetter letter;
	MLetter mLetter;
	List<LItem> items;
	
	public void init(MLetter ml,DLetter letter) {
		mLetter = ml;
		this.letter = letter;
		mask = RF.makerMask(1999);
		mask.fade(0, 1, 20);

		back = new ISprite(RF.loadBitmap("letter/letter_back2.png"));
		back.setZ(2000);
		back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

		close = new IButton(RF.loadBitmap("receive_break_0.png"), RF.loadBitmap("receive_break_1.png"));
		close.setZ(2001);
		close.setX(450);
		close.setY(back.y + 5);
		
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setZ(2002);
		draw.x = back.x;
		draw.y = back.y;
		
		Paint p = new Paint();
		p.setTextSize(20);
		// The width is measured at size 20, matching the \s[20] tag, so the title can be centred
		// across the background.
		int w = IFont.GetWidth(letter.title, p);
		draw.drawText(RF.getSColor() + "\\s[20]" + letter.title,(back.width - w) / 2, 14);
		draw.drawText(RF.getSColor() + "\\s[16]" + letter.msg, 30, 70, true,450);
		draw.updateBitmap();
		
		items = new ArrayList<LItem>();
		// letter.item holds entries split on '|', each of the form 'id,count'. An 'e' in an entry
		// marks type 1, a 'd' marks type 2, and anything else is type 0. For 'e1326,1|80,200' the
		// first entry becomes id 1326, type 1, count 1, and the second id 80, type 0, count 200.
		String[] sit = letter.item.split("\\|");
		for(int i=0;i<sit.length;i++){
			if(sit[i].indexOf("e") != -1){
				// replaceAll strips every marker letter before the numbers are split and parsed.
				sit[i] = sit[i].replaceAll("e", "");
				String[] it = sit[i].split(",");
				// Entry i sits at x = i*82+50 (i = 2 gives 214) with z 2010+i, below the claim
				// button at 2030.
				LItem lt = new LItem(Integer.valueOf(it[0]), 1,i * 82 + 50,550, 2010+i);
				lt.drawNum(Integer.valueOf(it[1]));
				items.add(lt);
			}else if(sit[i].indexOf("d") != -1){
				sit[i] = sit[i].replaceAll("d", "");
				String[] it = sit[i].split(",");
				LItem lt = new LItem(Integer.valueOf(it[0]), 2,i * 82 + 50,550, 2010+i);
				lt.drawNum(Integer.valueOf(it[1]));
				items.add(lt);
			}else{
				String[] it = sit[i].split(",");
				LItem lt = new LItem(Integer.valueOf(it[0]), 0,i * 82 + 50,550, 2010+i);
				lt.drawNum(Integer.valueOf(it[1]));
				items.add(lt);
			}
		}
		
		button = new IButton(RF.loadBitmap("letter/button_receive_0.png"), RF.loadBitmap("letter/button_receive_1.png"));
		button.setZ(2030);
		button.setX((540 - button.width()) / 2);
		button.setY(700);
		
		rund = true;
	}
	
	RT.Event event = new RT.Event() {
		
		boolean e;
		
		@Override
		public boolean SEvent() {
			// Polls every 100 ms until no other claim holds the lock; EEvent releases it whether
			// or not readLetter succeeded.
			while(RV.letterLock){
				try {
					Thread.sleep(100);
				} catch (Exception e2) {}
			}
			RV.letterLock = true;
			e = LUser.readLetter(letter.id);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			RV.letterLock = false;
			if(e){
				MainActivity.ShowToast("信件领取成功");
				// The letter is removed before updateLetter runs, so the rebuilt list no longer
				// contains it.
				RV.letters.remove(letter);
				mLetter.updateLetter();
				MLetterDetail.this.dispose();
			}
			return false;
		}
	};

	@Override
	public boolean update() {
		if (!rund)
			return false;
		
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		
		button.update();
		if(button.isClick()){
			RV.rTask.SetMainEvent(event);
			return true;
		}
		
		for(int i=0;i<items.size();i++){
			items.get(i).update();
		}
		
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		draw.dispose();
		for(int i=0;i<items.size();i++){
			items.get(i).dispose();
		}
		button.dispose();
		rund = false;
	}
}
