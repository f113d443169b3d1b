/*
 * Shows the date-location screen for the character picked by RV.User.choice, a 1-based index into
 * the per-character arrays in RV.User and RV.dateB. Init builds a header canvas, a
 * goodwill-progress scrollbar and ten location buttons laid out in a scrolling viewport, each one
 * locked by goodwill level or by the 10086 flag. Each frame, update hands input first to touch
 * handling, then to the viewport drag, the detail panel and the message box, stopping at the first
 * one that consumes it. A confirmed purchase queues the exchange event, which repaints the header
 * through updateDraw when it succeeds.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DMFrame;
import game.logic.LActive;
import game.mini_other.MDateDetail;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SDate extends SBase {
	ISprite back;
	IButton close;
	List<IButton> button;
	IViewport vm;
	ISprite draw;

	IButton add;
	IScrollbar scrollbar;

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("date/date_bg.jpg"));
		// Header canvas of 500x120 placed at (10, 90); updateDraw clears and repaints it in full.
		draw = new ISprite(IBitmap.CBitmap(500, 120));
		draw.setZ(50);
		draw.x = 10;
		draw.y = 90;
		close = new IButton(RF.loadBitmap("date/dateback_0.png"),
				RF.loadBitmap("date/dateback_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(20);
		add = new IButton(RF.loadBitmap("date/date_add_0.png"),
				RF.loadBitmap("date/date_add_1.png"));
		add.setZ(10);
		add.setX(470);
		add.setY(110);
		// Starts from the chosen character's current and maximum goodwill experience; the index is
		// choice - 1 because choice counts from 1.
		scrollbar = new IScrollbar(
				RF.loadBitmap("date/datebar_0.png"),
				RF.loadBitmap("date/datebar_1.png"),
				RV.User.gExpNow[RV.User.choice - 1],
				RV.User.gExpMax[RV.User.choice - 1]);
		scrollbar.setZ(11);
		scrollbar.setX(145);
		scrollbar.setY(180);
		// From goodwill level 10 up, the bar is forced full at 100/100, and updateDraw shows only
		// the current experience with no maximum.
		if (RV.User.goodwill[RV.User.choice - 1] >= 10) {
			scrollbar.setValue(100, 100);
			scrollbar.update();
		}
		button = new ArrayList<IButton>();
		vm = new IViewport(22, 240, 492, 642);
		vm.setZ(5);
		// Place i unlocks at goodwill level i + 1, so place 0 needs level 1 and place 9 needs
		// level 10.
		for (int i = 0; i < 10; i++) {
			// 10086 marks a place that is not open yet
			IButton b = new IButton(RF.loadBitmap("date/dateplace"
					+ (i + 1) + ".png"), RF.loadBitmap("date/dateplace"
					+ (i + 1) + ".png"), "", vm,
					RV.User.goodwill[RV.User.choice - 1] < i + 1
							|| RV.dateB.get(RV.User.choice - 1)[i] == 10086);
			// The lock overlay uses the same two conditions as the last constructor argument, so
			// every locked button also shows the lock image.
			if (RV.dateB.get(RV.User.choice - 1)[i] == 10086) {
				b.getSprite().drawBitmap(RF.loadBitmap("date/lock.png"),
						0, 0, true);
			} else if (RV.User.goodwill[RV.User.choice - 1] < i + 1) {
				b.getSprite().drawBitmap(RF.loadBitmap("date/lock.png"),
						0, 0, true);
			}
			// Two-column grid: x is 25 or 269 and rows are 166 px apart; for example, i = 5 gives
			// x = 269 and y = 332.
			b.setX((i % 2) * 244 + 25);
			b.setY((i / 2) * 166);
			// Takes the i-th chapter of the first frame list; if that lookup throws, the exception
			// is swallowed and the tag keeps its default.
			try {
				b.tag = RV.dateFrame.list.get(0).list.get(i);
			} catch (Exception e) {
			}
			button.add(b);
		}
		vm.dir = IViewport.Dir.Vertical;
		vm.isAutoMove = true;
		// Must run after the scrollbar is created, because updateDraw reads its position and width
		// to centre the experience text.
		updateDraw();
		mDateDetail = new MDateDetail();
		messageBox = new MMessageBox();
	}

	public void updateDraw() {
		String[] names = { "尼坤", "世勋", "伯贤", "灿烈" };
		draw.clearBitmap();
		Canvas c = new Canvas(draw.getBitmap());
		// The face bitmap is recycled right after it is drawn, so it can't be used again once this
		// call returns.
		Bitmap face = RF.getFace(names[RV.User.choice - 1]);
		c.drawBitmap(face,
				RF.getFaceMx(1, 20, 15), null);
		face.recycle();
		// Shows dates used against the limit taken from the VIP entry for the user's vipLevel.
		draw.drawText(RF.getSColor() + "\\s[18]约会次数："
				+ RV.User.dateTimes + " / "
				+ RV.vips.get(RV.User.vipLevel).date, 320, 20);
		draw.drawText(RF.getSColor() + "\\s[14]（提升VIP可增加免费约会次数）", 290, 50);
		draw.drawText(RF.getSColor() + "\\s[20]"
				+ names[RV.User.choice - 1], 130, 20);
		draw.drawText(RF.getSColor() + "\\s[18]好感度等级："
				+ RV.User.goodwill[RV.User.choice - 1], 130, 50);
		Paint p = new Paint();
		p.setTextSize(16);
		String s = "";
		if (RV.User.goodwill[RV.User.choice - 1] >= 10) {
			s = RV.User.gExpNow[RV.User.choice - 1] + "";
		} else {
			s = RV.User.gExpNow[RV.User.choice - 1] + " / "
					+ RV.User.gExpMax[RV.User.choice - 1];
		}
		// Centres the text over the bar in canvas space: getX() - 10 undoes draw.x = 10; with a
		// bar 250 wide and text 50 wide, x = 145 - 10 + 100 = 235.
		int w = IFont.GetWidth(s, p);
		draw.drawText(
				RF.getSColor()
						+ "\\s[18]"
						+ s,
						scrollbar.getX() - 10
						+ (scrollbar.width() - w) / 2, 92);
		draw.updateBitmap();
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (vm.updateMove())
			return;
		if (mDateDetail.update())
			return;
		if (messageBox.update())
			return;
		// Status 1 is handled once and then reset to -1, so one confirmation queues the exchange
		// at most once. The price is (m+1)*100*(m+1), the same formula used when the prompt is
		// built: m = 0 costs 100 and m = 2 costs 900.
		if (messageBox.status == 1) {
			messageBox.status = -1;
			int m = RV.User.getGT("date");
			int cost = (m + 1) * 100 * (m + 1);
			if (RV.User.gem >= cost) {
				RV.rTask.SetMainEvent(exchange);
			} else {
				MainActivity.ShowToast("钻石不足");
			}
		}
		close.update();
		if (close.isClick()) {
			// Releases this scene's sprites before SMain replaces it.
			dispose();
			IVal.scene = new SMain();
			return;
		}
		add.update();
		if (add.isClick()) {
			int m = RV.User.getGT("date");
			int cost = (m + 1) * 100 * (m + 1);
			messageBox.init("提示", "是否花费" + cost + "钻石\\n兑换1次约会次数？");
			// Returning here keeps the location buttons from also reacting in the same frame.
			return;
		}
		for (int i = 0; i < 10; i++) {
			button.get(i).update();
			if (button.get(i).isClick()) {
				// A locked place shows a toast that names its reason and moves on to the next
				// button; an open place passes its tag, cast to DMFrame.Chap, to the detail panel.
				if (RV.User.goodwill[RV.User.choice - 1] < i + 1
						|| RV.dateB
								.get(RV.User.choice - 1)[i] == 10086) {
					if (RV.dateB
							.get(RV.User.choice - 1)[i] == 10086) {
						MainActivity.ShowToast("该地点暂未开放");
					} else {
						MainActivity.ShowToast("好感度达到" + (i + 1) + "级开放此地点");
					}
					continue;
				}
				mDateDetail.init(this, (DMFrame.Chap) button.get(i).tag);
			}
		}
	}

	MDateDetail mDateDetail;
	MMessageBox messageBox;

	/**
	 * Run through RV.rTask.SetMainEvent: SEvent stores the result of LActive.exchange(3) in e, and
	 * EEvent reads that value later to decide whether to confirm and repaint.
	 */
	RT.Event exchange = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LActive.exchange(3);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				MainActivity.ShowToast("兑换成功");
				updateDraw();
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		vm.dispose();
		add.dispose();
		scrollbar.dispose();
		back.dispose();
		close.dispose();
		draw.dispose();
		for (IButton b : button) {
			b.dispose();
		}
		button.clear();
	}
}
