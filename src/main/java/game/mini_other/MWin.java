/*
 * Shows the victory popup after a fight. init draws a panel with reward text and three criteria
 * lines, and makes one star and one particle effect per earned level, capped at 3. It also adds a
 * mask, an OK button and reward item icons. update reveals one star every 40 frames. After the
 * last star, if experience had reached its maximum, it hands oEvent to RV.rTask once, and that
 * event may open MLevelUp. OK, accepted only after that step, disposes the popup and the scene and
 * picks the next scene from RV.isDate and RV.isShow.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IParticle;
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
import game.scene.SMisSelect;
import game.scene.STower;

public class MWin extends MBase {
	IButton ok;
	ISprite star[], back, mask;
	IParticle particles[];
	int wait;
	int index;
	SBase main;
	MLevelUp levelUp;
	boolean isLevelUp;
	LItem items[];

	public void init(SBase oscene, int level, DGet Items, boolean isPvP) {
		// level indexes the 4-entry affection table below and sizes the star arrays.
		if (level > 3)
			level = 3;
		main = oscene;
		back = new ISprite(IBitmap.CBitmap(470, 632));
		back.setZ(10000);
		back.x = (540 - back.width) / 2;
		back.y = (960 - back.height) / 2;
		back.drawBitmap(RF.loadBitmap("mission/win_back.png"), 0, 0,
				true);
		if (RV.isDate) {
			// Affection gain is looked up by level (0→1, 1→2, 2→3, 3→5); experience shown is the
			// user's level times 24.
			back.drawText(
					RF.getSColor()
							+ "\\s[16]好感值：+"
							+ new int[] { 1, 2, 3, 5 }[level]
							+ "     经验："
							+ (RV.User.level * 24), 40, 515);
		} else if (!RV.isShow)
			back.drawText(RF.getSColor() + "\\s[16]金钱：300"
					+ "     经验：" + (RV.User.level * 10), 40, 515);
		if (isPvP) {
			back.drawText("\\s[14]本场战斗获得胜利", 160, 245);
			back.drawText("\\s[14]剩余表演时间大于55秒", 160, 273);
			back.drawText("\\s[14]对方精彩度少于三分之二", 160, 301);
		} else {
			back.drawText("\\s[14]通关度达到34%以上", 160, 245);
			back.drawText("\\s[14]通关度达到67%以上", 160, 273);
			back.drawText("\\s[14]通关度达到100%", 160, 301);
		}
		back.updateBitmap();
		star = new ISprite[level];
		particles = new IParticle[level];
		for (int i = 0; i < star.length; i++) {
			star[i] = new ISprite(RF.loadBitmap("mission/star_large.png"));
			star[i].setZ(i + 10001);
			star[i].x = 127 + i * 94;
			if (i == 1)
				star[i].y = 297;
			else
				star[i].y = 278;
			star[i].visible = false;
			particles[i] = new IParticle(new Bitmap[] {
					RF.loadBitmap("light/l1.png"),
					RF.loadBitmap("light/l2.png") }, 30, 20, 1, null);
			particles[i].radii = 200;
			// Places the particle burst 10 pixels left of and above the centre of its star.
			particles[i].x = 117 + i * 94 + star[i].width / 2;
			if (i == 1)
				particles[i].y = 297;
			else
				particles[i].y = 278;
			particles[i].y += star[i].height / 2 - 10;
			particles[i].setZ(i + 10010);
		}
		mask = RF.makerMask(9999);
		mask.fade(0, 1, 20);

		ok = new IButton(RF.loadBitmap("ok_0.png"),
				RF.loadBitmap("ok_1.png"));
		ok.setZ(10001);
		ok.setX(back.x + (back.width - ok.width()) / 2);
		ok.setY(730);
		index = 0;
		wait = 0;
		levelUp = new MLevelUp();
		// Checked once at init; update uses it to decide whether to run the level-up event before
		// OK is accepted.
		isLevelUp = RV.User.expNow >= RV.User.expMax;
		rund = true;
		items = new LItem[Items.list.size()];
		for (int i = 0; i < items.length; i++) {
			DGet.item it = Items.list.get(i);
			items[i] = new LItem(it.id, it.type, 60 + i * 80, 553, i + 10010);
		}
	}

	@Override
	public boolean update() {
		// MLevelUp gets the frame first and blocks everything else while it is showing.
		if (levelUp != null) {
			if (levelUp.update())
				return true;
			if (!rund)
				return false;
			// The first star appears on the first frame and each later one 40 frames after the
			// previous. With 3 stars they appear on frames 1, 42 and 83, and wait reaches 0 on
			// frame 123. With level 0 there are no stars, so this step is skipped at once.
			if (wait == 0 && index < star.length) {
				wait = 40;
				star[index].visible = true;
				particles[index].play();
				index++;
			} else if (wait > 0)
				wait--;
			// Returning here means OK is not polled on the frame the event is queued.
			if (wait <= 0 && index >= star.length && isLevelUp) {
				RV.rTask.SetMainEvent(oEvent);
				isLevelUp = false;
				return true;
			}
			ok.update();
			// OK is ignored until the level-up event has been queued.
			if (ok.isClick() && !isLevelUp) {
				dispose();
				main.dispose();
				if (RV.isDate) {
					RV.isDate = false;
					IVal.scene = new SDate();
				} else if (RV.isShow) {
					RV.isShow = false;
					IVal.scene = new STower();
				} else
					IVal.scene = new SMisSelect(RV.goChapIndex);
			}
			return true;
		}
		return false;
	}

	RT.Event oEvent = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			// Stores whether the level-up succeeded so EEvent knows whether to open MLevelUp.
			e = LUser.levelUp();
			return false;
		};

		@Override
		public boolean EEvent() {
			if (e) {
				levelUp.init(new int[] { 60, 30, 40, 10, 20, 18 });
				// Makes sure update runs again so MLevelUp gets its frames.
				rund = true;
			}
			return false;
		};
	};

	public void dispose() {
		back.dispose();
		mask.disposeMin();
		for (ISprite s : star)
			s.dispose();
		for (IParticle p : particles)
			p.dispose();
		for (LItem it : items)
			it.dispose();
		ok.dispose();
		// After this, update stops at the rund check before star is read.
		star = null;
		rund = false;
	}
}
