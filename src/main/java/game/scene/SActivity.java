/*
 * Runs the events scene. Init builds a tab per activity in RV.activityCof.acts followed by a tab
 * per fixed page, then opens tab 0. open disposes the current page and builds the one for the
 * chosen index. Each frame the page updates first. The scene then handles tab-bar scrolling,
 * close, and tab switches, unless the page changed scene or set stop.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.activity.AActivityA;
import game.activity.AActivityB;
import game.activity.AActivityC;
import game.activity.ABank;
import game.activity.ABase;
import game.activity.ACode;
import game.activity.AForever;
import game.activity.ALb;
import game.activity.AMonth;
import game.activity.ATl;
import game.data.DActivityCof;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * Events: one page at a time in the viewport above a row of tabs, first the activities of
 * RV.activityCof (type 1 paid, 2 spent, others text only), then the fixed pages.
 */
public class SActivity extends SBase {
	/**
	 * Fixed pages follow the activities. Their order matches the switch cases 0 to 5 in open.
	 */
	static final String[] PAGES = { "每日抽奖", "餐厅", "月卡", "终身卡", "成长福利", "兑换码" };

	public boolean stop;//页面弹窗时不处理切换
	ISprite back;
	IButton close;
	IViewport vp, tabVp;
	List<ICheck> tabs;
	ABase page;
	int index, endPos;

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("main/main_bg.jpg"));
		vp = new IViewport(30, 0, 480, 880);
		vp.setZ(10);
		tabVp = new IViewport(0, 890, 540, 60);
		tabVp.setZ(20);
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setX(485);
		close.setY(5);
		close.setZ(30);
		DActivityCof.actItem[] acts = RV.activityCof.acts;
		tabs = new ArrayList<ICheck>();
		Bitmap b0 = RF.loadBitmap("main/button_0.png");
		Bitmap b1 = RF.loadBitmap("main/button_1.png");
		// Tab i sits at x = i*125+5 and only tab 0 starts checked. Every tab is given the same
		// shared list.
		for (int i = 0; i < acts.length + PAGES.length; i++) {
			ICheck ck = new ICheck(b0, b1, i < acts.length ? acts[i].name : PAGES[i - acts.length], tabVp, i == 0);
			ck.setX(i * 125 + 5);
			ck.setZ(i);
			ck.setOtherCheck(tabs);
			tabs.add(ck);
		}
		// Sets the scroll limit of the tab bar. For example, 3 activities plus 6 pages give
		// 9*125+5-540 = 590.
		endPos = tabs.size() * 125 + 5 - tabVp.width;
		open(0);
	}

	void open(int i) {
		if (page != null)
			page.dispose();
		index = i;
		DActivityCof.actItem[] acts = RV.activityCof.acts;
		if (i < acts.length) {
			// Type 1 uses AActivityA, type 2 uses AActivityB, and any other type uses AActivityC.
			page = acts[i].type == 1 ? new AActivityA() : acts[i].type == 2 ? new AActivityB() : new AActivityC();
			page.setAct(acts[i]);
		} else {
			switch (i - acts.length) {
			case 0: page = new ALb(); break;
			case 1: page = new ATl(); break;
			case 2: page = new AMonth(); break;
			case 3: page = new AForever(); break;
			case 4: page = new ABank(); break;
			// Index 5, the last fixed page, falls here.
			default: page = new ACode();
			}
		}
		page.init(this, vp);
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		page.update();
		// The page may have gone to SPay, or holds the input with a popup.
		if (IVal.scene != this || stop)
			return;
		// While the tab bar is dragged or still sliding, no tab or close button is handled.
		if (RF.move_bar_l(tabVp, endPos) || RF.auto_bar_l(tabVp, endPos))
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			// The page and tabs are released before the main scene is built.
			IVal.scene = new SMain();
			return;
		}
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).update();
			// A tab switches on mouseOn rather than on a click, and only when it differs from the
			// open index.
			if (tabs.get(i).mouseOn && i != index) {
				open(i);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		page.dispose();
		for (ICheck ck : tabs)
			ck.dispose();
		tabVp.dispose();
		vp.dispose();
		close.dispose();
		back.dispose();
	}
}
