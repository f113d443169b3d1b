/*
 * Runs a turn-based fashion battle scene. The super constructor calls Bulid, which reads the mode
 * and opponent from args and builds both stat arrays. It then calls Init, which builds the sprites
 * and gives the first turn to the faster side. Each frame, update gives popups priority, then the
 * auto and speed toggles, then a wait countdown, then a move by the AI, by auto, or by the
 * player's skill button. act applies one move and may end the battle. A win, or any arena result,
 * queues oEvent: its SEvent reports to the server-side logic in LPvp or LUser on the RT worker,
 * and its EEvent opens the result window or returns to the arena.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DBattle;
import game.data.DGet;
import game.data.DMFrame;
import game.logic.LPvp;
import game.logic.LUser;
import game.mini_other.MLoseStory;
import game.mini_other.MWin;
import game.mini_other.MWinNotice;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Random;

/**
 * Fashion battle of the player against an opponent within 90 seconds of performance time. The
 * sides take turns by speed; each turn shows 颜值 (watk against wdef) or 才艺 (fatk against fdef),
 * costs 3 seconds and adds to the side's 精彩度, which is full at the other side's 体能 (hp). Filling
 * it first wins. Mode 1 is a mission stage, 3 the tower, 4 the arena (auto, rank in arg), 5 a gig (its id in arg).
 */
public class SBattle extends SBase {
	/**
	 * In modes other than 1 this is the third constructor argument: the rank in arena mode 4 or
	 * the gig id in mode 5.
	 */
	int mode, arg;
	DMFrame.data data;
	// Set in Bulid and Init, which the super constructor runs before any field initialiser.
	DBattle.battleData[] side;
	/**
	 * Per-side stats. Index 0 is 体能 (hp), 1 and 2 are the attacks for 颜值 and 才艺, 3 and 4 the
	 * matching defences, and 5 the speed used for the first turn.
	 */
	int[][] st;
	/**
	 * Per-side 精彩度. Side i wins when got[i] reaches the other side's st[..][0].
	 */
	int[] got;
	int time, turn, wait, stars;
	/**
	 * Scales only the opponent's stats: 1.25 in mission mode, 1 otherwise.
	 */
	float k;
	boolean end;
	String log;
	Random rand;
	ISprite back, draw, info;
	IScrollbar[] bars;
	IButton[] skill;
	IButton auto, speed;
	MWin mWin;
	MLoseStory mLoseStory;
	MWinNotice mWinNotice;

	public SBattle(Object... args) {
		super(args);
	}

	@Override
	public void Bulid(Object... args) {
		// args[0] is the mode. Mode 1 passes a DMFrame.data. Other modes pass a battleData and an
		// Integer arg.
		mode = (Integer) args[0];
		side = new DBattle.battleData[2];
		st = new int[2][];
		got = new int[2];
		k = 1;
		if (mode == 1) {
			data = (DMFrame.data) args[1];
			side[1] = RV.Battle.findBattle(data.typeId);
			k = 1.25f;
		} else {
			side[1] = (DBattle.battleData) args[1];
			arg = (Integer) args[2];
		}
		side[0] = new DBattle().new battleData(RV.User);
		// The player's stats are cloned so the battle never writes into the player's array.
		st[0] = side[0].array.clone();
		st[1] = new int[6];
		for (int i = 0; i < st[1].length; i++)
			st[1][i] = (int) (side[1].array[i] * k);
	}

	@Override
	public void Init() {
		time = 90;
		log = "";
		rand = new Random();
		bars = new IScrollbar[2];
		skill = new IButton[2];
		back = new ISprite(RF.loadBitmap("character/character_bg.jpg"));
		draw = new ISprite(IBitmap.CBitmap(540, 200));
		draw.setZ(50);
		draw.y = 80;
		draw.drawBitmap(RF.userFace(1), 40, 10, true);
		Canvas g = new Canvas(draw.getBitmap());
		Bitmap face = RF.getFace(side[1].who);
		g.drawBitmap(face, RF.getFaceMx(1, 400, 10), null);
		face.recycle();
		for (int i = 0; i < 2; i++) {
			draw.drawText(RF.getSColor() + "\\s[20]" + side[i].who, 40 + i * 360, 120);
			draw.drawText(RF.getSColor() + "\\s[16]星实力：" + (i == 0 ? RV.User.ability : (int) (side[1].getPow() * k)), 40 + i * 360, 150);
			// Side i's bar fills up to the other side's hp, the amount it must reach to win.
			bars[i] = new IScrollbar(RF.loadBitmap("hi/bar_0.png"), RF.loadBitmap("hi/bar_1.png"), 0, st[1 - i][0]);
			bars[i].setZ(51);
			bars[i].setX(20 + i * 270);
			bars[i].setY(300);
		}
		draw.updateBitmap();
		info = new ISprite(IBitmap.CBitmap(500, 260));
		info.setZ(52);
		info.x = 20;
		info.y = 350;
		String[] sk = { "颜值", "才艺" };
		for (int i = 0; i < 2; i++) {
			skill[i] = new IButton(RF.loadBitmap("m_button_ok.png"), RF.loadBitmap("m_button_ok.png"), sk[i], null, false);
			skill[i].setZ(60);
			skill[i].setX(100 + i * 220);
			skill[i].setY(680);
		}
		auto = new IButton(RF.loadBitmap("m_button_cancel.png"), RF.loadBitmap("m_button_cancel.png"), " ", null, false);
		auto.setZ(60);
		auto.setX(100);
		auto.setY(800);
		speed = new IButton(RF.loadBitmap("m_button_cancel.png"), RF.loadBitmap("m_button_cancel.png"), " ", null, false);
		speed.setZ(60);
		speed.setX(320);
		speed.setY(800);
		mWin = new MWin();
		mLoseStory = new MLoseStory();
		mWinNotice = new MWinNotice();
		// A speed tie goes to the player.
		turn = st[0][5] >= st[1][5] ? 0 : 1;
		updateDraw();
	}

	void updateDraw() {
		info.clearBitmap();
		info.drawText(RF.getSColor() + "\\s[22]剩余表演时间：" + time + "秒", 130, 0);
		for (int i = 0; i < 2; i++) {
			// Shows a whole percent, so 150 of 400 shows 37%. A final hit can push it past 100.
			info.drawText(RF.getSColor() + "\\s[18]精彩度：" + got[i] * 100 / st[1 - i][0] + "%", i * 270, 50);
			bars[i].setValue(got[i], st[1 - i][0]);
			bars[i].update();
		}
		info.drawText(RF.getSColor2() + "\\s[18]" + log, 0, 110, true, 500);
		info.updateBitmap();
		// Skill buttons show only on the player's turn with auto off, outside the arena, and
		// before the end.
		boolean my = turn == 0 && RV.save.battleAuto == 0 && mode != 4 && !end;
		skill[0].setVisible(my);
		skill[1].setVisible(my);
		auto.drawTitle("自动：" + (RV.save.battleAuto == 1 ? "开" : "关"));
		speed.drawTitle("加速：" + (RV.save.battleSpeed == 1 ? "开" : "关"));
	}

	/** Best skill of side a: the larger gain against the other side's defence. */
	int best(int a) {
		// On equal gains 颜值 (0) is chosen.
		return gain(a, 1) > gain(a, 0) ? 1 : 0;
	}

	int gain(int a, int s) {
		int atk = st[a][1 + s], def = st[1 - a][3 + s];
		// Gain is attack minus half the defence, but at least a fifth of the attack. Attack 300
		// against defence 200 gives 200, while 100 against 400 gives 20.
		return Math.max(atk - def / 2, atk / 5);
	}

	void act(int s) {
		// Scales the gain by a random 90 to 110 percent, so 200 becomes 180 to 220.
		int a = turn, g = gain(a, s) * (90 + rand.nextInt(21)) / 100;
		got[a] += g;
		time -= 3;
		log = side[a].who + "展示了" + (s == 0 ? "颜值" : "才艺") + "，精彩度+" + g;
		// The turn passes and the next move waits 30 frames, or 10 with speed on.
		turn = 1 - a;
		wait = RV.save.battleSpeed == 1 ? 10 : 30;
		// The player's win is checked first, so a winning hit on the last second still counts as a
		// win.
		if (got[0] >= st[1][0]) {
			end = true;
			// Awards 1 star, plus 1 if time is above 55 (at most 11 moves made), plus 1 if the
			// opponent got less than two thirds of the player's hp. For example, time 57 with 200
			// against hp 400 gives 3 stars.
			stars = 1 + (time > 55 ? 1 : 0) + (got[1] * 3 < st[0][0] * 2 ? 1 : 0);
			RV.rTask.SetMainEvent(oEvent);
		} else if (got[1] >= st[0][0] || time <= 0) {
			end = true;
			// An arena loss is still reported, with stars left at 0. Other modes show the lose
			// story without reporting.
			if (mode == 4)
				RV.rTask.SetMainEvent(oEvent);
			else
				mLoseStory.init(this);
		}
		updateDraw();
	}

	RT.Event oEvent = new RT.Event() {
		DGet e;
		boolean pk, gig;

		@Override
		public boolean SEvent() {
			// Only the arena branch reads stars as a win flag. Mode 5 sends the star count, and
			// modes 1 and 3 get a reward in e.
			if (mode == 4)
				pk = LPvp.pk(arg, stars > 0 ? 1 : 0);
			else if (mode == 5)
				gig = LUser.noticeComplete(arg, stars);
			else if (mode == 3)
				e = LUser.goTower(1);
			else
				e = LUser.MissionComplete(data.findex, data.id, 0, stars);
			return false;
		}

		@Override
		public boolean EEvent() {
			// The arena always returns to SPVP. The toast shows only if the report succeeded.
			if (mode == 4) {
				if (pk)
					MainActivity.ShowToast((stars > 0 ? "挑战成功" : "挑战失败") + "，挑战积分：" + RV.User.pvpScore);
				dispose();
				IVal.scene = new SPVP(0);
			} else if (gig)
				mWinNotice.init(SBattle.this, stars, RF.FindNotice(arg).level);
			else if (e != null) {
				mWin.init(SBattle.this, stars, e, true);
				if (RF.isTeach(0, 35))
					RV.teach.addTask("李老师", "恭喜你赢了章云云！想让星实力更高，就要把服装强化得更好哦。");
			}
			return false;
		}
	};

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (mWin.update())
			return;
		if (mLoseStory.update())
			return;
		if (mWinNotice.update())
			return;
		// Once ended, only the popups above still take input.
		if (end)
			return;
		auto.update();
		if (auto.isClick()) {
			// Each toggle flips between 0 and 1 and is saved at once.
			RV.save.battleAuto = 1 - RV.save.battleAuto;
			RV.save.Save();
			updateDraw();
			return;
		}
		speed.update();
		if (speed.isClick()) {
			RV.save.battleSpeed = 1 - RV.save.battleSpeed;
			RV.save.Save();
			updateDraw();
			return;
		}
		// Counts down the frames set in act so each move stays on screen before the next one.
		if (wait > 0) {
			wait--;
			return;
		}
		// The opponent, auto mode, and the arena all play the better skill without input.
		if (turn == 1 || RV.save.battleAuto == 1 || mode == 4) {
			act(best(turn));
			return;
		}
		// While tutorial step 34 holds, the skills wait for the tutorial, which points at 颜值.
		if (RF.isTeach(0, 34)) {
			RV.teach.addTask("李老师", "轮到你表演了，点击\\c[255,0,0]颜值\\c[255,255,255]或\\c[255,0,0]才艺\\c[255,255,255]吧！", skill[0]);
			return;
		}
		for (int i = 0; i < 2; i++) {
			skill[i].update();
			if (skill[i].isClick()) {
				act(i);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		info.dispose();
		for (int i = 0; i < 2; i++) {
			bars[i].dispose();
			skill[i].dispose();
		}
		auto.dispose();
		speed.dispose();
	}
}
