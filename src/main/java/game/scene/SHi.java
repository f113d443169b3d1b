/*
 * Runs the greeting screen, with one card for each of four characters. Each card shows the
 * character's goodwill level, a relation label, hearts and an experience bar, all drawn from
 * RV.User. A go click stores the row and schedules goHi. Its SEvent asks LUser.goHi for
 * permission, and on success its EEvent builds random frame data for that character's level and
 * switches to SSMS. The rule and get popups are modal: update returns early while either one
 * consumes the frame.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DMFrame;
import game.data.DSMS;
import game.logic.LUser;
import game.mini_other.MHiGet;
import game.mini_other.MHiRule;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Random;

public class SHi extends SBase {

	IButton close;
	IScrollbar[] bars;
	ISprite[] nums;
	ISprite[] items;
	IButton[] go;
	IButton[] get;
	IButton rule;
	ISprite back;
	ISprite draw;
	/**
	 * Row chosen by the last click: go stores it 0-based, get stores it 1-based. goHi's EEvent
	 * reads it through makeData.
	 */
	int index;
	MHiRule mHiRule;
	MHiGet mHiGet;
	
	/**
	 * Shared by all four go and get buttons: 0–1 normal go, 2 greyed go, 3–4 get. They are
	 * recycled once, in dispose.
	 */
	Bitmap[] bmps;

	RT.Event goHi = new RT.Event() {
		boolean ok;

		@Override
		public boolean SEvent() {
			// SEvent runs before EEvent, so ok carries the LUser.goHi result across to the scene
			// switch.
			ok = LUser.goHi();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (ok) {
				RV.isHi = true;
				DMFrame.data d = makeData(index);
				DSMS.DMapInfo map = RV.hi.findMap(d.typeId);
				// Released before the new scene is assigned, so this scene's sprites and shared
				// bitmaps are freed first.
				dispose();
				IVal.scene = new SSMS(map, d, 0);
			}
			return false;
		}
	};

	@Override
	public void Init() {

		// Zero means no character chosen; a go click sets it to row + 1.
		RV.HiChoice = 0;

		back = new ISprite(RF.loadBitmap("hi/hi_back.png"));

		draw = new ISprite(IBitmap.CBitmap(500, 100));
		draw.setZ(50);
		draw.x = 22;
		draw.y = 148;
		
		// Volume scales the saved music setting by 80.
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);

		draw.clearBitmap();
		draw.drawText("\\s[18]剩余问好次数：" + RV.User.hi + " / 2", 30, 15);
		draw.updateBitmap();

		close = new IButton(RF.loadBitmap("hi/hi_back_0.png"),
				RF.loadBitmap("hi/hi_back_1.png"), "", null, false);
		close.setZ(3);
		close.setX(20);
		close.setY(20);

		rule = new IButton(RF.loadBitmap("hi/msg_0.png"),
				RF.loadBitmap("hi/msg_1.png"));
		rule.setZ(5);
		// Right-aligned with a 20 px margin inside the 540 px width.
		rule.setX(540 - rule.width() - 20);
		rule.setY(100);

		items = new ISprite[4];
		bars = new IScrollbar[4];
		go = new IButton[4];
		get = new IButton[4];
		nums = new ISprite[4];
		
		bmps = new Bitmap[]{
				RF.loadBitmap("hi/hi_go_0.png"),
				RF.loadBitmap("hi/hi_go_1.png"),
				RF.loadBitmap("hi/hi_go_2.png"),
				RF.loadBitmap("hi/get_0.png"),
				RF.loadBitmap("hi/get_1.png")
		};

		// Rows are stacked 170 px apart from y = 200, with go at +40 and bar/get at +90; row 3
		// sits at 710, its go at 750 and bar at 800.
		for (int i = 0; i < items.length; i++) {

			items[i] = new ISprite(IBitmap.CBitmap(470, 160));
			items[i].x = 35;
			items[i].y = (i * 170) + 200;
			items[i].setZ(i + 5);

			bars[i] = new IScrollbar(RF.loadBitmap("hi/bar_0.png"),
					RF.loadBitmap("hi/bar_1.png"),
					RV.User.gExpNow[i], RV.User.gExpMax[i]);
			bars[i].setZ(i + 10);
			bars[i].setX(160);
			bars[i].setY((i * 170) + 290);

			// Sized to and placed over the bar, so the count text overlays it.
			nums[i] = new ISprite(IBitmap.CBitmap(bars[i].width(),
					bars[i].height()));
			nums[i].setZ(i + 20);
			nums[i].setXY(bars[i].getX(), bars[i].getY());
			
			// greyed-out "go" button when no greetings are left
			Bitmap bmp1,bmp2;
			// Availability is decided once here, so the go images stay as they are until the scene
			// is rebuilt.
			if(RV.User.hi > 0){
				bmp1 = bmps[0];
				bmp2 = bmps[1];
			}else{
				bmp1 = bmps[2];
				bmp2 = bmps[2];
			}

			go[i] = new IButton(bmp1, bmp2);
			go[i].setX(410);
			go[i].setY((i * 170) + 240);
			go[i].setZ(i + 10);
			go[i].tag = i;

			get[i] = new IButton(bmps[3], bmps[4]);
			get[i].setX(410);
			get[i].setY((i * 170) + 290);
			get[i].setZ(i + 10);
			get[i].tag = i;
		}

		DrawItem();

		mHiRule = new MHiRule();
		mHiGet = new MHiGet();
	}

	/**
	 * Redraws every card from the current RV.User values; besides Init, any caller can use it to
	 * refresh after a change.
	 */
	public void DrawItem() {

		String[] names = { "尼坤", "世勋", "伯贤", "灿烈" };
		String[] relations = { "初相识", "普通朋友", "密友", "恋人未满", "恋人", "恋爱初期", "甜蜜热恋",
				"倾心恋人", "完美情侣", "灵魂伴侣" };

		for (int i = 0; i < items.length; i++) {

			items[i].clearBitmap();
			nums[i].clearBitmap();
			items[i].drawBitmap(RF.loadBitmap("hi/item.png"), 0, 0, true);

			int w = IFont.GetWidth(names[i], 18);
			// Centres the name in a 100 px column offset by 15: a 36 px name lands at x = 47.
			items[i].drawText("\\s[18]" + names[i], (100 - w) / 2 + 15, 125);

			// relations is indexed by goodwill - 1, so goodwill must stay within 1..10. The heart loop
			// below also draws one heart per level.
			items[i].drawText(
					"\\s[20]关系：" + relations[RV.User.goodwill[i] - 1], 135, 20);

			items[i].drawText("\\s[18]好感度等级：" + RV.User.goodwill[i], 135,
					50);

			String str = RV.User.gExpNow[i] + " / "
					+ RV.User.gExpMax[i];
			w = IFont.GetWidth(str, 16);
			nums[i].drawText("\\s[16]" + str, (bars[i].width() - w) / 2, 0);

			// Hearts are spaced 19 px apart from x = 135, so goodwill 3 draws them at 135, 154 and
			// 173; the bitmap is recycled once the card is done.
			Bitmap heart = RF.loadBitmap("hi/hert.png");
			for (int j = 0; j < RV.User.goodwill[i]; j++)
				items[i].drawBitmap(heart, j * 19 + 135, 120, false);
			heart.recycle();

			// Draws the face straight onto the card's bitmap before updateBitmap pushes it.
			Canvas g = new Canvas(items[i].getBitmap());

			Bitmap face = RF.getFace(names[i]);

			g.drawBitmap(face, RF.getFaceMx(1, 15, 15), null);
			face.recycle();

			bars[i].setValue(RV.User.gExpNow[i], RV.User.gExpMax[i]);
			bars[i].update();
			nums[i].updateBitmap();
			items[i].updateBitmap();
		}
	}

	@Override
	public void update() {
		// Touch handling, then the rule popup, then the get popup each get the frame first; while
		// one is open, no button here updates.
		if (RF.updateTouch())
			return;
		if (mHiRule.update())
			return;
		if(mHiGet.update())
			return;

		close.update();
		if (close.isClick()) {
			this.dispose();
			IVal.scene = new SMain();
			return;
		}

		rule.update();
		if (rule.isClick()) {
			mHiRule.init();
			return;
		}

		for (int i = 0; i < go.length; i++) {
			go[i].update();
			if (go[i].isClick()) {
				index = (Integer) go[i].tag;
				RV.HiChoice = index + 1;
				// Returns at once so only one action is taken per frame.
				RV.rTask.SetMainEvent(goHi);
				return;
			}
		}

		for (int i = 0; i < get.length; i++) {
			get[i].update();
			if (get[i].isClick()) {
				index = (Integer) get[i].tag + 1;
				mHiGet.init(this, index);
			}
		}
	}

	/**
	 * index is 0-based. The chapter is goodwill − 1 of the first sheet, so goodwill 4 reads
	 * chapter 3, and an entry is picked at random from it. Random.nextInt throws on an empty
	 * chapter.
	 */
	public DMFrame.data makeData(int index) {
		DMFrame mf = RV.HiFs[index];
		int lv = RV.User.goodwill[index] - 1;

		DMFrame.Sheel sl = mf.list.get(0);
		DMFrame.Chap cp = sl.list.get(lv);

		return cp.list.get(new Random().nextInt(cp.list.size()));
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		rule.dispose();

		for (int i = 0; i < bmps.length; i++) {
			bmps[i].recycle();
		}

		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
			items[i] = null;
		}
		items = null;
		for (int i = 0; i < bars.length; i++) {
			bars[i].dispose();
			bars[i] = null;
		}
		bars = null;
		for (int i = 0; i < go.length; i++) {
			go[i].dispose();
			go[i] = null;
		}
		go = null;
		for (int i = 0; i < get.length; i++) {
			get[i].dispose();
			get[i] = null;
		}
		get = null;
		for (int i = 0; i < nums.length; i++) {
			nums[i].dispose();
			nums[i] = null;
		}
		nums = null;
	}
}
