/*
 * Shows a result window with up to three stars and a money reward scaled by level and star count.
 * The stars are revealed one by one with a particle burst, and OK leads to SNotice.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SBase;
import game.scene.SNotice;

public class MWinNotice extends MBase {
	ISprite back;
	ISprite mask;

	ISprite[] star;
	IParticle[] particles;

	IButton ok;

	LItem[] items;

	int index;
	int wait;

	SBase main;

	public void init(SBase main, int num, int level) {
		// num also scales the money by num / 3.
		if (num > 3) num = 3;

		this.main = main;

		int x = (540 - 470) / 2;
		int y = (960 - 632) / 2;

		back = new ISprite(IBitmap.CBitmap(470, 632));
		back.setZ(10000);
		back.x = x;
		back.y = y;
		back.drawBitmap(RF.loadBitmap("notice/noticewin_back.png"), 0, 0, true);

		int money = 0;
		int mx = RV.User.level * 3;

		// mx is three times the player level. Level 2 gives mx 6, so level 1 pays 500 + 90 = 590,
		// and two stars give 590 * 2 / 3 = 393. Any other level gives 0.
		if (level == 1) {
			money = 500 + (mx * 5 * mx) / 2;
		} else if (level == 2) {
			money = 1000 + (mx * 10 * mx) / 2;
		} else if (level == 3) {
			money = 3000 + (mx * 18 * mx) / 2;
		} else if (level == 4) {
			money = 5000 + (mx * 30 * mx) / 2;
		}

		money = money * num / 3;

		back.drawText(RF.getSColor() + "\\s[16]获得金钱：" + money, 40, 632 - 192);

		back.drawText("\\s[14]本场战斗获得胜利", 160, 245);
		back.drawText("\\s[14]剩余表演时间大于55秒", 160, 245 + 28);
		back.drawText("\\s[14]对方精彩度少于三分之二", 160, 245 + 28 + 28);
		back.updateBitmap();

		star = new ISprite[num];
		particles = new IParticle[num];

		for (int i = 0; i < star.length; i++) {
			star[i] = new ISprite(RF.loadBitmap("mission/star_large.png"
					));
			star[i].setZ(10001 + i);
			// Stars sit 94 px apart with the middle one 19 px lower; all start hidden.
			star[i].x = 117 + 10 + i * 94;

			if (i == 1)
				star[i].y = 297;
			else
				star[i].y = 278;

			star[i].visible = false;

			particles[i] = new IParticle(new Bitmap[] {
					RF.loadBitmap("light/l1.png"),
					RF.loadBitmap("light/l2.png") }, 30, 30, 1, null);
			particles[i].radii = 200;
			// Each burst is centred 10 px left of and above its star's centre.
			particles[i].x = 117 + i * 94 + star[i].width / 2;

			if (i == 1)
				particles[i].y = 297;
			else
				particles[i].y = 278;

			particles[i].y += star[i].height / 2 - 10;
			particles[i].setZ(10010 + i);
		}

		mask = RF.makerMask(9999);
		mask.fade(0, 1, 20);

		ok = new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"));
		ok.setZ(10001);
		ok.setX(back.x + (back.width - ok.width()) / 2);
		ok.setY(960 - 290);

		index = 0;
		wait = 0;

		rund = true;
	}

	@Override
	public boolean update() {
		boolean up = true;

		if (!rund)
			up = false;
		else {
			// Stars appear on the first frame and then every 61 frames: wait counts 60 down to 0,
			// and the following frame shows the next star.
			if (wait == 0 && index < star.length) {
				wait = 60;
				star[index].visible = true;
				particles[index].play();

				index++;
			} else if (wait > 0)
				wait--;

			ok.update();

			// OK works at any time, even before every star is shown.
			if (ok.isClick()) {
				dispose();
				main.dispose();
				IVal.scene = new SNotice();
			}
		}

		return up;
	}

	/**
	 * Clearing rund makes update return false afterwards.
	 */
	public void dispose() {
		back.dispose();
		mask.disposeMin();

		for (ISprite s : star) {
			s.dispose();
		}

		for (IParticle p : particles) {
			p.dispose();
		}

		ok.dispose();
		star = null;

		rund = false;
	}
}
