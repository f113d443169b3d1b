/*
 * Shows the tower rules popup. init fades in a mask, centres the background, and sets up a
 * vertically auto-scrolling viewport holding one canvas that drawMain fills with two text
 * sections. update scrolls the viewport and disposes everything once close is clicked, after which
 * rund is false and update returns false.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.MBase;
import game.root.RF;

public class MTowerRule extends MBase {

	ISprite back, draw, mask;
	IButton close;
	IViewport viewport;

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(RF.loadBitmap("fight/rules_back.png"));
		back.setZ(1001);
		back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

		viewport = new IViewport(back.x + 20, back.y + 90, back.width - 40,
				back.height - 120);
		viewport.setZ(1002);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;

		// The canvas is fixed at 600 high, so both sections must fit within it; the second starts
		// at 300.
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 600), viewport);

		close = new IButton(RF.loadBitmap("fight/cancel_0.png"),
				RF.loadBitmap("fight/cancel_1.png"));
		close.setZ(1002);
		close.setX(420);
		close.setY(back.y + 15);

		drawMain();

		rund = true;
	}

	public void drawMain() {
		// Clearing first lets drawMain be run again without drawing over old text.
		draw.clearBitmap();
		draw.drawText("\\s[18]挑战规则", 0, 10);
		draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 34, true);
		draw.drawText(
				"\\s[18]1.挑战次数不限，可重复挑战\\n"
						+ "2.挑战胜利，获得该层挑战奖励，层数加一，若大于历史最高层数，则更新历史最高层数\\n"
						+ "3.挑战失败，层数保持不变\\n" + "4.重置可将层数重置为1层\\n"
						+ "5.VIP等级提高，可提高重置次数\\n" + "6.一键扫荡可直接到达历史最高层，"
						+ "并领取通关每层的奖励", 0, 40, true,
				viewport.width - 20);
		draw.drawText("\\s[18]奖励规则", 0, 300);
		draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 324, true);
		draw.drawText("\\s[18]1.挑战完成该层即可获得奖励\\n" + "2.每5层均有加强版奖励\\n"
				+ "3.奖励每20层升级一次\\n" + "4.100层以后奖励不再升级\\n", 0, 330, true,
				viewport.width - 20);
		// Drawing only takes effect on screen after this call.
		draw.updateBitmap();
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		viewport.updateMove();
		close.update();
		if (close.isClick()) {
			dispose();
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		close.dispose();
		viewport.dispose();
		rund = false;
	}
}
