/*
 * Runs the mall popup. init builds the sprites over a mask and paints the text layer through
 * updateDraw. update is then called each frame and routes input in a fixed order: the reward
 * window (MGet), the amount picker (MItmeNum), the tutorial, a pending amount, close, the two draw
 * buttons, and the buy rows. Draws and purchases are queued on RV.rTask. Their LShop call runs in
 * SEvent on the RT worker thread, and the result is applied in EEvent when RT.update hands it
 * back. type, select and num are set before queuing and are read on the worker.
 */
package game.mini_main;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import cedong.time.games.muse.MainActivity;

import game.data.DGet;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LShop;
import game.mini_other.MGet;
import game.mini_other.MItmeNum;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * The hub's mall: card draws for money (type 1) or gems (type 2), and goods bought for gems in
 * MItmeNum's buy mode.
 */
public class MShop extends MBase {
	// 物品ID, 钻石单价
	static final int[][] GOODS = { { 1, 10 }, { 2, 20 }, { 6, 30 }, { 70, 5 } };

	ISprite mask, back, draw;
	IButton close, money, gem;
	IButton[] buy;
	LItem[] items;
	MGet get;
	MItmeNum itmeNum;
	int type, select, num;

	public void init() {
		mask = RF.makerMask(500);
		mask.fade(0, 1, 20);
		back = new ISprite(RF.loadBitmap("mall/mall_back.png"));
		// Centres the panel in the 540x960 layout space.
		back.setXY((540 - back.width) / 2, (960 - back.height) / 2);
		back.setZ(510);
		// A clear layer the size of the panel, above it in z. It holds all text, which updateDraw
		// repaints.
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setXY(back.x, back.y);
		draw.setZ(520);
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setX(back.x + back.width - 55);
		close.setY(back.y + 5);
		close.setZ(530);
		money = new IButton(RF.loadBitmap("main/button_0.png"), RF.loadBitmap("main/button_1.png"), "金币抽卡", null, false);
		money.setX(back.x + 60);
		money.setY(back.y + 90);
		money.setZ(530);
		gem = new IButton(RF.loadBitmap("main/button_0.png"), RF.loadBitmap("main/button_1.png"), "钻石抽卡", null, false);
		gem.setX(back.x + back.width - 180);
		gem.setY(back.y + 90);
		gem.setZ(530);
		buy = new IButton[GOODS.length];
		items = new LItem[GOODS.length];
		for (int i = 0; i < GOODS.length; i++) {
			// Rows start 180 px below the panel top and sit 115 px apart, so row 2 is at back.y +
			// 410. updateDraw uses the same offsets relative to draw, so both places must change
			// together.
			int y = back.y + 180 + i * 115;
			items[i] = new LItem(GOODS[i][0], 0, back.x + 40, y, 530 + i * 2);
			buy[i] = new IButton(RF.loadBitmap("activity/buy_0.png"), RF.loadBitmap("activity/buy_1.png"));
			buy[i].setX(back.x + back.width - 150);
			buy[i].setY(y + 15);
			buy[i].setZ(530);
		}
		get = new MGet();
		itmeNum = new MItmeNum();
		// Paints names and balances once before the window accepts input.
		updateDraw();
		if (RF.isTeach(0, 17))
			RV.teach.addTask("李老师", "点击\\c[255,0,0]金币抽卡\\c[255,255,255]，试试手气吧！", money);
		rund = true;
	}

	public void updateDraw() {
		draw.clearBitmap();
		Paint p = new Paint();
		p.setTextSize(24);
		draw.drawText(RF.getSColor() + "\\s[24]商城", (back.width - IFont.GetWidth("商城", p)) / 2, 20);
		draw.drawText(RF.getSColor2() + "\\s[16]金钱 " + RV.User.money + "   钻石 " + RV.User.gem, 40, 60);
		for (int i = 0; i < GOODS.length; i++) {
			int y = 180 + i * 115;
			draw.drawText(RF.getSColor() + "\\s[18]" + items[i].cofitem.name, 140, y + 10);
			draw.drawText(RF.getSColor2() + "\\s[16]" + GOODS[i][1] + "钻", 140, y + 45);
		}
		draw.updateBitmap();
	}

	/**
	 * SEvent draws a card of the type set in update. A null result means nothing is repainted or
	 * shown.
	 */
	RT.Event card = new RT.Event() {
		DGet g;

		@Override
		public boolean SEvent() {
			g = LShop.drawCard(type);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (g != null) {
				updateDraw();
				get.init(g, "抽卡成功");
			}
			return false;
		}
	};

	/**
	 * SEvent buys num of the goods in row select. Only a true result repaints the balances and
	 * shows the toast.
	 */
	RT.Event goods = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LShop.buyGoods(1, GOODS[select][0], num);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				updateDraw();
				MainActivity.ShowToast("购买成功");
			}
			return false;
		}
	};

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// While either child window is open it takes the frame, so the shop's own buttons are not
		// updated.
		if (get.update() || itmeNum.update())
			return true;
		// While tutorial step 19 holds, every frame ends here, leaving close as the only target
		// the tutorial points at.
		if (RF.isTeach(0, 19)) {
			RV.teach.addTask("李老师", "抽到的物品都放进背包了，点击关闭商城。", close);
			return true;
		}
		// The amount picked in MItmeNum, taken once.
		if (itmeNum.num > 0) {
			// The amount is copied and the picker's field reset so the purchase is queued only
			// once. num keeps the amount for the worker thread.
			num = itmeNum.num;
			itmeNum.num = 0;
			RV.rTask.SetMainEvent(goods);
			return true;
		}
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		money.update();
		gem.update();
		// isClick is checked again on the next line, so if both buttons report a click the money
		// draw (type 1) wins.
		if (money.isClick() || gem.isClick()) {
			type = money.isClick() ? 1 : 2;
			RV.rTask.SetMainEvent(card);
			return true;
		}
		for (int i = 0; i < GOODS.length; i++) {
			buy[i].update();
			if (buy[i].isClick()) {
				// Checks that at least one unit is affordable before opening the picker.
				if (RV.User.gem < GOODS[i][1]) {
					MainActivity.ShowToast("钻石不足");
				} else {
					select = i;
					DItem di = new DItem();
					di.id = GOODS[i][0];
					// The largest amount is the gems divided by the price, capped at 99. For
					// example, 75 gems at price 20 allows 3.
					itmeNum.init(di, Math.min(99, RV.User.gem / GOODS[i][1]), 1, GOODS[i][1]);
				}
				// Returning after a click skips the remaining rows and their icons for this frame.
				return true;
			}
			items[i].update();
		}
		return true;
	}

	/**
	 * Releases the shop's own sprites and clears rund, so update returns false from then on.
	 */
	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		close.dispose();
		money.dispose();
		gem.dispose();
		for (int i = 0; i < GOODS.length; i++) {
			buy[i].dispose();
			items[i].dispose();
		}
		rund = false;
	}
}
