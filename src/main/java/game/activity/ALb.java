/*
 * Runs the lottery-wheel activity, with three parts: prize cells from RV.lbs laid out as a 16-cell
 * ring, a draw button whose cost or cooldown comes from RV.User.timesAction.laba, and a highlight
 * sprite that spins to the drawn cell. A click queues the RT.Event. Its SEvent gets the winning
 * index from LActive.laba, and its EEvent starts the spin, which update then animates frame by
 * frame through rotation. When the spin stops, showItem displays the prize with a particle burst,
 * and a toast follows after a short delay.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.logic.LActive;
import game.logic.LItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

public class ALb extends ABase {

	ISprite drawMain;
	ISprite draw;
	LItem[] items;
	IViewport viewport;
	ISprite indexSP;
	IButton button;
	Bitmap[] bitmaps;
	SActivity scene;
	
	IParticle particle;
	
	int[] time;			// 抽奖时间
	
	boolean spinning;
	int nindex;			// 转动阶段
	int tindex;			// 转动索引
	int eindex;			// 转动结束索引
	int rotateWait;		// 转动等待
	int wait;
	int toastWait;
	int rcount;
	
	boolean toastPending;		// 通知
	LItem show;			// 动画物品
	
	RT.Event event = new RT.Event() {
		
		int index;
		@Override
		public boolean SEvent() {
			index = LActive.laba();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			// A negative index means no draw took place, so no spin starts and the state stays as
			// it was.
			if(index >= 0) {
				eindex = index;
				// tindex is not reset here: phase 0 continues from where the last spin left it (0
				// on the first spin, eindex + 1 afterwards) until it reaches 64.
				nindex = 0;
				spinning = true;
			}
			return false;
		}
	};
	
	@Override
	public void init(SActivity scene, IViewport viewport) {
		this.scene = scene;
		this.viewport = viewport;
		
		items = new LItem[RV.lbs.size()];
		
		bitmaps = new Bitmap[3];
		bitmaps[0] = RF.loadBitmap("activity/lottery_0.png");
		bitmaps[1] = RF.loadBitmap("activity/lottery_1.png");
		bitmaps[2] = IBitmap.toGrayscale(bitmaps[0], false);
		
		// These are cooldowns in seconds, indexed by the draw count laba[0]. time[0] stays 0, so
		// the first draw is free at once; later draws wait 5, 10, 20, 60 and 120 minutes.
		time = new int[6];
		time[1] = 60 * 5;
		time[2] = 60 * 10;
		time[3] = 60 * 20;
		time[4] = 60 * 60;
		time[5] = 60 * 60 * 2;
		
		int[] laba = RV.User.timesAction.laba;
		// After five draws, a draw costs gems instead of needing a wait, so the button starts
		// active. Otherwise the button is grayed while RV.time - laba[1] is still within the
		// cooldown.
		if(laba[0] > 5) {
			button = new IButton(bitmaps[0], bitmaps[1], "", viewport, false);
		} else {
			if(RV.time - laba[1] > time[laba[0]]) {
				button = new IButton(bitmaps[0], bitmaps[1], "", viewport, false);
			} else {
				button = new IButton(bitmaps[2], bitmaps[2], "", viewport, false);
			}
		}
		button.setX((viewport.width - button.width()) / 2);
		button.setY(500);
		button.setZ(1200);
		
		Paint p = new Paint();
		p.setTextSize(22.0f);
		
		String str = "每日抽奖";
		int w = IFont.GetWidth(str, p);
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 360), viewport);
		draw.drawText(RF.getSColor() + "\\s[22]" + str, (viewport.width - w) / 2, 16);
		
		p.setTextSize(16.0f);
		str = "每天免费五次抽取各种福利";
		w = IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor() + "\\s[16]" + str, (viewport.width - w) / 2, 70);
		
		str = "钻石，金币，通关券等应有尽有哦";
		w = IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor() + "\\s[16]" + str, (viewport.width - w) / 2, 95);
		
		str = "快来试试你的手气吧！";
		w = IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor() + "\\s[16]" + str, (viewport.width - w) / 2, 120);
		
		draw.updateBitmap();
		
		drawMain = new ISprite(IBitmap.CBitmap(viewport.width, 30), viewport);
		drawMain.x = 0;
		drawMain.y = 545;
		drawMain.setZ(1300);
		drawText();
		
		int bx = 50;
		int by = 270;
		// The 16 cells form a clockwise ring: 0–4 along the top row from x 50 to 378, 5–8 down the
		// right column, 9–12 leftward along y 598, and 13–15 up the left column, ending at y 352
		// just below cell 0.
		for(int i = 0; i < items.length; i++) {
			if(i < 5)		items[i] = new LItem(RV.lbs.get(i).id, 0, bx + i * 82, by, 50 + i + 1000, viewport);
			else if(i < 9)	items[i] = new LItem(RV.lbs.get(i).id, 0, 378, by + (i - 4) * 82, 50 + i + 1000, viewport);
			else if(i < 13)	items[i] = new LItem(RV.lbs.get(i).id, 0, 378 - (i - 8) * 82, 598, 50 + i + 1000, viewport);
			else if(i < 16)	items[i] = new LItem(RV.lbs.get(i).id, 0, bx, 598 - (i - 12) * 82, 50 + i + 1000, viewport);
			items[i].drawNum(RV.lbs.get(i).num);
		}
		
		indexSP = new ISprite(RF.loadBitmap("bag/bag_choice.png"), viewport);
		indexSP.setZ(1300);
		
		// The highlight starts on cell 0, shifted 4 pixels up and left so that it frames the item.
		indexSP.x = items[0].item.x - 4;
		indexSP.y = items[0].item.y - 4;
		
		wait = 0;
		
		particle = new IParticle(new Bitmap[] {
				RF.loadBitmap("light/l1.png"),
				RF.loadBitmap("light/l2.png"),
		}, 30, 60, 1, viewport);
		particle.setZ(1401);
	}

	public void drawText() {
		drawMain.clearBitmap();
		
		int[] laba = RV.User.timesAction.laba;
		String str;
		String color = "\\c[0,255,0]";
		
		// Example: laba[0] = 7 gives (7 - 5) * 10 = 20 gems; with laba[0] = 2, time[2] = 600 and
		// 150 seconds elapsed, makerTimeAll receives 450.
		if(laba[0] > 5) {
			str = "花费" + (laba[0] - 5) * 10 + "钻石";
		} else {
			if(RV.time - laba[1] > time[laba[0]]) {
				str = "免费抽取";
			} else {
				str = RF.makerTimeAll((int)(time[laba[0]] - (RV.time - laba[1]))) + "后免费";
			}
		}
		Paint p = new Paint();
		p.setTextSize(16.0f);
		int w = IFont.GetWidth(str, p);
		drawMain.drawText(color + "\\s[16]" + str, (viewport.width - w) / 2, 0);
		drawMain.updateBitmap();
	}
	
	@Override
	public void update() {
		if(spinning) {
			if(nindex == 0) {
				// Phase 0 steps one cell every third frame (rotateWait 2 counts down first) until
				// tindex reaches 64, which is four laps when starting from 0.
				if(rotation(tindex % 16, 2)) {
					tindex++;
				}
				if(tindex >= 64) {
					tindex = 0;
					// After the last step lands on cell 15, resetting tindex to 0 moves the
					// highlight on to cell 0, so phase 1 continues the same path.
					nindex = 1;
				}
			} else if(nindex == 1){
				// tindex is incremented after landing on a cell, so tindex - 1 == eindex means the
				// highlight sits on the drawn cell. Example: for eindex 3, the spin stops once
				// cells 0–3 are visited and tindex is 4.
				if(tindex - 1 == eindex) {
					toastWait = 40;
					toastPending = true;
					spinning = false;
					showItem(items[eindex].cofitem.id);
				} else {
					// The wait grows by 5 frames per step (0, 5, 10, ...), so the wheel slows down
					// as it nears the result.
					if(rotation(tindex % 16, tindex * 5)) {
						tindex++;
					}
				}
			}
		} else {
			if(toastPending) {
				// The toast waits 40 frames after the stop, so the prize animation shows first.
				if(toastWait > 0) {
					toastWait--;
				} else {
					MainActivity.ShowToast("" + "获得" + items[eindex].cofitem.name + " ×" + RV.lbs.get(eindex).num);
					toastPending = false;
				}
			}
			
			// The cost or countdown line is redrawn every 61 frames: 60 decrements, then the
			// redraw.
			if(wait <= 0) {
				wait = 60;
				drawText();
			} else {
				wait--;
			}
			
			// The button is only polled while no spin runs, so a new draw cannot be queued in the
			// middle of a spin.
			button.update();
			if(button.isClick()) {
				// A full bag blocks the draw before cost or cooldown are checked.
				if(RV.User.item.size() >= RV.User.itemMax) {
					MainActivity.ShowToast("背包已满");
				} else {
					int[] laba = RV.User.timesAction.laba;
					if(laba[0] > 5) {
						if(RV.User.gem >= (laba[0] - 5) * 10) {
							RV.rTask.SetMainEvent(event);
						} else {
							MainActivity.ShowToast("钻石不足");
						}
					} else {
						if(RV.time - laba[1] > time[laba[0]]) {
							RV.rTask.SetMainEvent(event);
						} else {
							MainActivity.ShowToast("抽奖时间还未到");
						}
					}
				}
			} else {
				// Cell updates are skipped on the frame the button is clicked.
				for(int i = 0; i < items.length; i++) {
					items[i].update();
				}
			}
		}
	}

	public void showItem(int id) {
		if(show != null) show.dispose();
		// Any previous prize display is disposed first. The new one is centered horizontally at y
		// 410, and the particles start 12 pixels inside it.
		show = new LItem(id, 0, (viewport.width - 80) / 2, 410, 1400, viewport);
		
		particle.x = show.item.x + 12;
		particle.y = show.item.y + 12;
		particle.radii = 140;
		particle.play();
	}
	
	/**
	 * Acts as a frame throttle. While rotateWait is positive, it only counts down and returns
	 * false. Otherwise it moves the highlight to cell index, arms a wait of w frames, and returns
	 * true so that the caller advances tindex.
	 */
	public boolean rotation(int index, int w) {
		boolean ok = false;
		if(rotateWait > 0) {
			rotateWait--;
		} else {
			indexSP.x = items[index].item.x - 4;
			indexSP.y = items[index].item.y - 4;
			ok = true;
			rotateWait = w;
		}
		return ok;
	}

	@Override
	public void dispose() {
		button.dispose();
		for(int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		
		indexSP.dispose();
		draw.dispose();
		items = null;
		
		bitmaps[0].recycle();
		bitmaps[1].recycle();
		bitmaps[2].recycle();
		bitmaps = null;
		
		drawMain.dispose();
		if(show != null) show.dispose();
		particle.dispose();
	}
}
