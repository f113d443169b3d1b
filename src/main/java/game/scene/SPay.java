/*
 * Shows the player's gems, VIP level and total spend above a scrolling list of pay goods, one
 * button per goods. Pressing a goods button hands that goods to LPay. The top-right button runs a
 * task event that asks the server for payments not yet counted; on success it clears the saved
 * findPay flag and redraws the header.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DPayGoods;
import game.logic.LPay;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * Top-up: one button per RV.payGoods (month and lifetime cards among them) starts the 360 pay; the
 * button at the top right asks the server for orders it has not yet counted.
 */
public class SPay extends SBase {
	ISprite back, draw;
	IButton close, refresh;
	IViewport vp;
	IButton[] goods;
	int endPos;

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("main/main_bg.jpg"));
		draw = new ISprite(IBitmap.CBitmap(540, 140));
		draw.setZ(5);
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setX(15);
		close.setY(15);
		close.setZ(10);
		refresh = new IButton(RF.loadBitmap("pay/refresh_0.png"), RF.loadBitmap("pay/refresh_1.png"));
		refresh.setX(475);
		refresh.setY(15);
		refresh.setZ(10);
		vp = new IViewport(30, 150, 480, 790);
		vp.setZ(20);
		Bitmap b0 = RF.loadBitmap("pay/goods_0.png");
		Bitmap b1 = RF.loadBitmap("pay/goods_1.png");
		goods = new IButton[RV.payGoods.size()];
		for (int i = 0; i < goods.length; i++) {
			DPayGoods g = RV.payGoods.get(i);
			// The one-space title makes the button create its text sprite, which drawTitle then
			// fills with the name and price.
			goods[i] = new IButton(b0, b1, " ", vp, false);
			goods[i].drawTitle(RF.getSColor() + "\\s[22]" + g.name + "    \\s[20]￥" + g.price, 25, 30);
			// Buttons sit on a 100-pixel pitch, and endPos below relies on it.
			goods[i].setY(i * 100);
			goods[i].setZ(i);
		}
		// The scroll limit is the content height minus the viewport height. With 10 goods that is
		// 1000 minus the viewport height, and it goes negative when the list fits.
		endPos = goods.length * 100 - vp.height;
		updateDraw();
	}

	public void updateDraw() {
		draw.clearBitmap();
		Paint p = new Paint();
		p.setTextSize(26);
		int w = IFont.GetWidth("充值", p);
		// Centres the heading in the 540-wide header, using its width measured at size 26.
		draw.drawText(RF.getSColor() + "\\s[26]充值", (540 - w) / 2, 25);
		draw.drawText(RF.getSColor2() + "\\s[18]钻石：" + RV.User.gem + "    VIP" + RV.User.vipLevel + "    累计充值：" + RV.User.cost + "元", 40, 95);
		draw.updateBitmap();
	}

	RT.Event find = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.findPay();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				MainActivity.ShowToast("≧▽≦充值成功！");
				// The flag is cleared and saved only after success, so a failed check keeps it for
				// a later try.
				RV.save.findPay = false;
				RV.save.Save();
				updateDraw();
			}
			return false;
		}
	};

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		// Set by LPay once a payment is found.
		if (RV.isPay) {
			RV.isPay = false;
			updateDraw();
		}
		if (RF.move_bar(vp, endPos) || RF.auto_bar(vp, endPos))
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		refresh.update();
		if (refresh.isClick()) {
			RV.rTask.SetMainEvent(find);
			return;
		}
		for (int i = 0; i < goods.length; i++) {
			goods[i].update();
			// The buttons were built in RV.payGoods order, so index i maps back to the same goods.
			if (goods[i].isClick())
				new LPay((MainActivity) RV.activity).pay(RV.payGoods.get(i));
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		refresh.dispose();
		for (IButton b : goods)
			b.dispose();
		vp.dispose();
	}
}
