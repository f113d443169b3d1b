/*
 * Builds one button per MENU label and dispatches taps by that label in open(). open() either
 * disposes the hub and replaces IVal.scene, or creates an MBase window that it keeps in win. While
 * a window is open, update() gives it the frames; when the window closes, the top panel is
 * redrawn, and then a pending RV.isShowPay request or an MTask jump code may open another target,
 * in that order. The tutorial check runs before the buttons on each frame, and the red dots follow
 * the order of DOTS, which the checks in updateDraw() match.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.logic.LTitle;
import game.logic.LTv;
import game.mini_main.MDFirstPay;
import game.mini_main.MFirstPay;
import game.mini_main.MLetter;
import game.mini_main.MPractice;
import game.mini_main.MRank;
import game.mini_main.MSet;
import game.mini_main.MSeven;
import game.mini_main.MShop;
import game.mini_main.MSign;
import game.mini_main.MTask;
import game.mini_other.MCode;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub ("big map"): player panel on top, the ticker at the bottom, and a grid of buttons, one for
 * each screen or window only the hub opens. A button is a label in MENU plus its case in open().
 */
public class SMain extends SBase {
	/**
	 * Labels serve as button tags and as the keys open() switches on; every label here has a case,
	 * and a label added without a case would do nothing when tapped.
	 */
	static final String[] MENU = { "关卡", "背包", "装备", "宝石", "工坊", "充值", "活动", "商城", "邮件", "任务", "练习", "签到", "七日", "首充", "兑换", "设置", "阶梯", "竞技", "通告", "排行", "约会", "问好" };
	// The buttons MTask's jump codes 1..11 press: mission, date, pk, shop, notice, study, equip, buy, tower, gem, pay.
	static final String[] JUMP = { "", "关卡", "约会", "竞技", "商城", "通告", "练习", "装备", "商城", "阶梯", "宝石", "充值" };
	// Buttons with a red dot, in the order of the checks in updateDraw().
	static final String[] DOTS = { "任务", "七日", "练习" };

	ISprite back, draw;
	LTitle title;
	LTv tv;
	List<IButton> buttons;
	MBase win;//打开的窗口
	/**
	 * One dot sprite per DOTS entry, placed at the top right corner of its button.
	 */
	ISprite[] dots;

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 60);
		back = new ISprite(RF.loadBitmap("main/main_bg.jpg"));
		back.setZ(1);
		draw = new ISprite(IBitmap.CBitmap(540, 120));
		draw.setZ(5);
		title = new LTitle(RV.User.vipLevel, 430, 15, 6);
		tv = new LTv();
		buttons = new ArrayList<IButton>();
		Bitmap b0 = RF.loadBitmap("main/button_0.png");
		Bitmap b1 = RF.loadBitmap("main/button_1.png");
		// Four to a row, filled upwards from the row above the ticker.
		for (int i = 0; i < MENU.length; i++) {
			IButton b = new IButton(b0, b1, MENU[i], null, false);
			b.setX(15 + i % 4 * 130);
			// 22 labels fill rows 0 to 5; i = 21 lands in column 1 of row 5, at x = 145 and y =
			// 850 - 400 = 450.
			b.setY(850 - i / 4 * 80);
			b.setZ(10);
			b.tag = MENU[i];
			buttons.add(b);
		}
		dots = new ISprite[DOTS.length];
		for (int i = 0; i < dots.length; i++) {
			// The buttons must exist before the dots, because each dot is placed from its button's
			// position and width; every DOTS name must also be in MENU, since button() returns
			// null for an unknown name.
			IButton b = button(DOTS[i]);
			dots[i] = new ISprite(RF.loadBitmap("point.png"));
			dots[i].setXY(b.getX() + b.width() - 12, b.getY() - 4);
			dots[i].setZ(11);
		}
		updateDraw();
	}

	/** Queues the hub's tutorial step for the current index; called once the hub is on screen with no window open. */
	boolean teach() {
		// The first matching step wins; a true return tells update() to skip the buttons for that
		// frame.
		if (RF.isTeach(0, 0))
			RV.teach.addTask("李老师", "你好，我是李老师，先带你熟悉一下这里吧！");
		else if (RF.isTeach(0, 1))
			RV.teach.addTask("李老师", "点击\\c[255,0,0]关卡\\c[255,255,255]，开始你的第一个任务。", button("关卡"));
		else if (RF.isTeach(0, 16))
			RV.teach.addTask("李老师", "赚到金币了，点击\\c[255,0,0]商城\\c[255,255,255]去看看吧。", button("商城"));
		else if (RF.isTeach(0, 20))
			RV.teach.addTask("李老师", "每天都来看看吧，点击\\c[255,0,0]七日\\c[255,255,255]领取七日礼包。", button("七日"));
		else if (RF.isTeach(0, 22))
			RV.teach.addTask("李老师", "礼包里有一条漂亮的连衣裙，穿上它去参加PK吧。");
		else if (RF.isTeach(0, 23))
			RV.teach.addTask("李老师", "穿上的服装越好，\\c[255,0,0]星实力\\c[255,255,255]越高，PK时就越有胜算。");
		else if (RF.isTeach(0, 24))
			RV.teach.addTask("李老师", "点击\\c[255,0,0]装备\\c[255,255,255]，把连衣裙穿上。", button("装备"));
		else if (RF.isTeach(0, 30))
			RV.teach.addTask("李老师", "准备好了就点击\\c[255,0,0]关卡\\c[255,255,255]，去和章云云PK吧！", button("关卡"));
		else
			return false;
		return true;
	}

	/**
	 * Linear search by tag; returns null when no button carries the name.
	 */
	IButton button(String name) {
		for (IButton b : buttons)
			if (name.equals(b.tag))
				return b;
		return null;
	}

	public void updateDraw() {
		draw.clearBitmap();
		draw.drawRect(new Rect(0, 0, 540, 120), new IColor(0, 0, 0, 125));
		Bitmap face = RF.userFace(1);
		new Canvas(draw.getBitmap()).drawBitmap(face, RF.getFaceMx(1, 10, 10), null);
		// The face bitmap is only drawn onto draw's bitmap, so it is recycled right after.
		face.recycle();
		draw.drawText(RF.getSColor() + "\\s[22]" + RV.User.name + "   \\s[18]Lv." + RV.User.level, 125, 15);
		draw.drawText(RF.getSColor2() + "\\s[16]金钱 " + RF.makerMoney(RV.User.money) + "   钻石 " + RV.User.gem
				+ "   体力 " + RV.User.energy + "/" + RV.User.energyMax, 125, 70);
		draw.updateBitmap();
		// This order must match DOTS: task jump, seven-day, practice.
		boolean[] on = { MTask.isJump(), MSeven.haveSeven(), MPractice.haveJump() };
		for (int i = 0; i < dots.length; i++)
			dots[i].visible = on[i];
	}

	void open(String name) {
		// There are two kinds of target: full scenes dispose the hub first and then replace
		// IVal.scene, while windows leave the hub in place and are kept in win after init().
		switch (name) {
		case "装备":
			dispose();
			IVal.scene = new SEquip(0, RV.User);
			break;
		case "宝石":
			dispose();
			IVal.scene = new SJewel();
			break;
		case "工坊":
			dispose();
			IVal.scene = new SMade(0, "");
			break;
		case "背包":
			dispose();
			IVal.scene = new SItem();
			break;
		case "充值":
			dispose();
			IVal.scene = new SPay();
			break;
		case "活动":
			dispose();
			IVal.scene = new SActivity();
			break;
		case "商城":
			MShop shop = new MShop();
			shop.init();
			win = shop;
			break;
		case "邮件":
			MLetter letter = new MLetter();
			letter.init();
			win = letter;
			break;
		case "任务":
			MTask task = new MTask();
			task.init();
			win = task;
			break;
		case "练习":
			MPractice practice = new MPractice();
			practice.init();
			win = practice;
			break;
		case "签到":
			MSign sign = new MSign();
			sign.init();
			win = sign;
			break;
		case "七日":
			MSeven seven = new MSeven();
			seven.init();
			win = seven;
			break;
		case "首充":
			// First pay opens one of two windows, depending on whether RV.User.fp is below 2.
			if (RV.User.fp < 2) {
				MFirstPay fp = new MFirstPay();
				fp.init();
				win = fp;
			} else {
				MDFirstPay dfp = new MDFirstPay();
				dfp.init();
				win = dfp;
			}
			break;
		case "兑换":
			MCode code = new MCode();
			code.init();
			win = code;
			break;
		case "设置":
			MSet set = new MSet();
			set.init();
			win = set;
			break;
		case "阶梯":
			dispose();
			IVal.scene = new STower();
			break;
		case "竞技":
			dispose();
			IVal.scene = new SPVP(0);
			break;
		case "通告":
			dispose();
			IVal.scene = new SNotice();
			break;
		case "排行":
			dispose();
			IVal.scene = new MRank();
			break;
		case "关卡":
			dispose();
			// Opens the chapter in RV.goChapIndex; SMisSelect falls back to the last open chapter
			// when no chapter has that index.
			IVal.scene = new SMisSelect(RV.goChapIndex);
			break;
		case "约会":
			dispose();
			IVal.scene = new SDate();
			break;
		case "问好":
			dispose();
			IVal.scene = new SHi();
			break;
		}
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		// The ticker keeps running under an open window.
		tv.update();
		if (win != null) {
			if (win.update())
				return;
			// Only MTask hands back a jump code, read before win is cleared; 0 means no jump.
			int jump = win instanceof MTask ? ((MTask) win).rtype : 0;
			win = null;
			updateDraw();
			// A pay request wins over a jump from the same window.
			if (RV.isShowPay) {
				RV.isShowPay = false;
				open("充值");
				return;
			}
			if (jump > 0) {
				// Jump code n presses the button named JUMP[n]; for example code 10 opens the gem
				// scene, and codes 4 and 8 both open the shop.
				open(JUMP[jump]);
				return;
			}
		}
		if (teach())
			return;
		for (IButton b : buttons) {
			b.update();
			if (b.isClick()) {
				open((String) b.tag);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		title.dispose();
		tv.dispose();
		for (IButton b : buttons)
			b.dispose();
		for (ISprite d : dots)
			d.dispose();
	}
}
