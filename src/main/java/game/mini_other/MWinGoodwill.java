/*
 * Shows a goodwill result window for one of four characters and replays the goodwill gain as an
 * animation. init caps the score, rewinds the character's stored goodwill level and experience by
 * the gain to get the bar's starting point, and builds the sprites. update then lowers the score
 * and raises goodwill frame by frame, calling updateDraw to repaint the labels. When counting ends
 * and the player's experience has reached its maximum, a level-up event runs before the OK button
 * can close the window and open the next scene.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGet;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SBase;
import game.scene.SDate;
import game.scene.SHi;
import game.scene.SMisSelect;

public class MWinGoodwill extends MBase {
	ISprite draw;
	ISprite mask;
	ISprite back;

	LItem[] items;

	IButton ok;
	IScrollbar bar1;
	IScrollbar bar2;

	int score;
	int radd;
	int rnow;
	int rmax;
	int rlv;
	int addT;

	int choice;
	int[] lvs;

	int index;
	int wait;

	boolean isLevelUp;

	SBase main;
	MLevelUp levelUp;

	/**
	 * choice is 1-based and indexes goodwill, gExpNow and names.
	 */
	public void init(SBase main, int score, DGet Items, int choice) {
		if (score > 300) score = 300;

		this.choice = choice;
		this.score = score;
		this.main = main;

		lvs = new int[] { 100, 150, 300, 550, 900, 1350, 1900, 2550, 3300 };
		// One goodwill point per 30 score, e.g. 300 gives 10 and 95 gives 3; update adds exactly
		// this many points to rnow.
		radd = score / 30;

		// If the rewind drops below zero, counting starts one level lower. For example, goodwill 3
		// with 4 points and radd 10 gives rlv 2 and rnow 150 - 6 = 144, and counting back up ends
		// at level 3 with 4 points.
		if (RV.User.gExpNow[choice - 1] - radd < 0) {
			rlv = RV.User.goodwill[choice - 1] - 1;

			rnow = lvs[rlv - 1] + (RV.User.gExpNow[choice - 1] - radd);
		} else {
			rlv = RV.User.goodwill[choice - 1];
			rnow = RV.User.gExpNow[choice - 1] - radd;
		}

		// lvs holds nine thresholds for levels 1 to 9, so level 10 uses 1 as its maximum.
		if (rlv >= 10) rmax = 1;
		else rmax = lvs[rlv - 1];

		int x = (540 - 470) / 2;
		int y = (960 - 632) / 2;

		// 绘制
		draw = new ISprite(IBitmap.CBitmap(470, 140));
		draw.setZ(10200);
		draw.x = (540-draw.width) / 2;
		draw.y = 960 - 660;

		back = new ISprite(IBitmap.CBitmap(470, 632));
		back.setZ(10000);
		back.x = x;
		back.y = y;

		String[] names = new String[] { "尼坤", "世勋", "伯贤", "灿烈" };

		back.drawBitmap(RF.loadBitmap("date/datewin_back.png"
				), 0, 0, true);
		back.drawText(RF.getSColor() + "\\s[16]经验：" + RV.User.level * 20, 40, 632 - 157);
		back.drawText(RF.getSColor() + "\\s[20]" + names[choice - 1], 150, 150);

		Canvas g = new Canvas(back.getBitmap());
		Bitmap face = RF.getFace(names[choice - 1]);

		g.drawBitmap(face, RF.getFaceMx(1, 30, 155), null);
		face.recycle();
		back.updateBitmap();

		mask = RF.makerMask(9999);
		mask.fade(0, 1, 20);

		ok = new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"));
		ok.setZ(10001);
		ok.setX(back.x + (back.width - ok.width()) / 2);
		ok.setY(960 - 230);

		bar1 = new IScrollbar(
				RF.loadBitmap("date/datewinbar_0.png"),
				RF.loadBitmap("date/datewinbar_1.png"), rnow, rmax);

		bar1.setZ(10002);
		bar1.setX(190);
		bar1.setY(375);

		// A character already at level 10 shows a full bar whatever rnow is.
		if (RV.User.goodwill[choice - 1] >= 10) {
			bar1.setValue(100, 100);
			bar1.update();
		}

		bar2 = new IScrollbar(
				RF.loadBitmap("date/heartbig_0.png"),
				RF.loadBitmap("date/heartbig_1.png"), 0, 300);

		bar2.setZ(10003);
		bar2.setX(400);
		bar2.setY(310);
		bar2.dir = 3;
		bar2.setValue(score, 300);

		updateDraw();

		this.index = 0;
		this.wait = 0;

		this.levelUp = new MLevelUp();
		// Read once here; update runs the player level-up event after counting only if this is
		// true.
		this.isLevelUp = RV.User.expNow >= RV.User.expMax;

		items = new LItem[Items.list.size()];
		for (int i = 0; i < items.length; i++) {
			DGet.item it = Items.list.get(i);
			// Item icons sit 80 px apart in one row, e.g. the third at x 220, each on its own z
			// from 10010.
			items[i] = new LItem(it.id, it.type, i * 80 + 95 - 35, 513, 10010 + i);
		}

		this.levelUp = new MLevelUp();
		this.isLevelUp = RV.User.expNow >= RV.User.expMax;

		rund = true;
	}

	public void updateDraw() {
		String[] relations = new String[] { "初相识", "普通朋友", "密友", "恋人未满",
				"恋人", "恋爱初期", "甜蜜热恋", "倾心恋人", "完美情侣", "灵魂伴侣" };

		draw.clearBitmap();
		draw.drawText(RF.getSColor() + "\\s[18]好感度等级："
				+ rlv, 150, 45);
		// rlv must stay within 1 to 10 to index relations.
		draw.drawText(RF.getSColor() + "\\s[18]关系：" + relations[rlv - 1], 150, 105);

		Paint p = new Paint();
		p.setTextSize(16);

		String s;

		if (RV.User.goodwill[choice - 1] >= 10)
			s = rnow + "";
		else
			s = rnow + " / " + rmax;
		// Width measured at size 16 centres the text over bar1; subtracting draw.x turns the bar's
		// screen x into a position on the draw bitmap.
		int w = IFont.GetWidth(s, p);
		draw.drawText(RF.getSColor() + "\\s[16]" + s, bar1.getX() - draw.x
				+ (bar1.width() - w) / 2, 75);

		// Remaining score as a percent, e.g. 150 gives 50%.
		s = (score * 100) / 300 + "%";
		w = IFont.GetWidth(s, p);

		draw.drawText(RF.getSColor() + "\\s[16]" + s, bar2.getX() - draw.x
				+ (bar2.width() - w) / 2, 40, 2, IColor.Black());

		draw.updateBitmap();
	}

	/**
	 * SEvent applies the player level-up and records whether it happened; EEvent then starts the
	 * MLevelUp display and sets rund again.
	 */
	RT.Event oEvent = new RT.Event() {
		boolean leveledUp;

		@Override
		public boolean SEvent() {
			leveledUp = LUser.levelUp();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (leveledUp) {
				levelUp.init(new int[] { 60, 30, 40, 10, 20, 18 });
				rund = true;
			}
			return false;
		}
	};

	@Override
	public boolean update() {
		// While the level-up display reports true, only it updates and counting is paused.
		boolean up = true;
		if (!rund)
			up = false;
		else if (levelUp.update())
			up = true;
		else {
			// Each frame lowers score by one and every 30th frame adds a point, so score 300 takes
			// 300 frames for 10 points.
			if (index == 0) {
				score--;
				addT++;

				if (addT >= 30) {
					addT = 0;
					rnow++;

					// Reaching rmax moves up a level and restarts the count; level 10 is the
					// ceiling.
					if (rnow >= rmax && rlv < 10) {
						rlv++;
						rnow = 0;
						// the top level has no further threshold
						if (rlv >= 10) rmax = 1;
						else rmax = lvs[rlv - 1];
					}

					bar1.setValue(rnow, rmax);
				}

				bar2.setValue(score, 300);

				if (score <= 0) {
					index = 1;
				}

				updateDraw();
			}

			// The event is queued once; clearing the flag also lets OK close the window.
			if (index == 1 && isLevelUp) {
				RV.rTask.SetMainEvent(oEvent);
				isLevelUp = false;
			} else {
				bar1.update();
				bar2.update();
				ok.update();

				if (ok.isClick() && (index == 2 || !isLevelUp)) {
					dispose();
					main.dispose();

					// The next scene follows RV.isDate, then RV.isHi, each cleared when used;
					// otherwise SMisSelect opens with RV.goChapIndex.
					if (RV.isDate) {
						RV.isDate = false;
						IVal.scene = new SDate();
					} else if (RV.isHi) {
						RV.isHi = false;
						IVal.scene = new SHi();
					} else {
						IVal.scene = new SMisSelect(RV.goChapIndex);
					}
				}
			}
		}

		return up;
	}

	/**
	 * Clearing rund makes update return false from then on.
	 */
	public void dispose() {
		back.dispose();
		mask.disposeMin();

		for (LItem it : items) {
			it.dispose();
		}

		ok.dispose();
		bar1.dispose();
		bar2.dispose();
		draw.dispose();

		rund = false;
	}
}
