/*
 * Runs the evolve popup for one equipment piece. init stores the piece and its config, builds the
 * panel, and paints it with updateDraw. updateDraw compares data.getPowSLv for the current sLv and
 * the next one. The go button queues the event: its SEvent calls LUser.equipQh on the RT worker
 * thread, and its EEvent reloads the piece by its one id, repaints, and sets isEvolved.
 */
package game.mini_other;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.data.DEquipCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * Evolve (进阶) window: raises the piece's sLv by one, which raises its stat bonus and its level
 * cap. Shows the stats now and after.
 */
public class MEquipEvolve extends MBase {
	/** Set after an evolve succeeded; the owner reloads the piece and clears it. */
	public boolean isEvolved;
	DItem data;
	DEquipCof dataCof;
	ISprite mask, back, draw;
	LItem mainItem;
	IButton close, go;

	public void init(DItem data, DEquipCof dataCof) {
		isEvolved = false;
		this.data = data;
		this.dataCof = dataCof;
		mask = RF.makerMask(1999);
		mask.fade(0, 1, 20);
		back = new ISprite(RF.loadBitmap("equip/qianghua_back.png"));
		back.setXY((540 - back.width) / 2, (960 - back.height) / 2);
		back.setZ(2000);
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setXY(back.x, back.y);
		draw.setZ(2100);
		close = new IButton(RF.loadBitmap("break_a.png"), RF.loadBitmap("break_b.png"));
		close.setZ(2001);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);
		go = new IButton(RF.loadBitmap("character/detail_button4_0.png"), RF.loadBitmap("character/detail_button4_1.png"));
		go.setZ(2100);
		go.setX((540 - go.width()) / 2);
		go.setY(back.y + back.height - 80);
		mainItem = new LItem(data.id, 1, back.x + 40, back.y + 60, 2010);
		updateDraw();
		rund = true;
	}

	public void updateDraw() {
		draw.clearBitmap();
		// An sLv of 1 adds no suffix, while an sLv of 3 shows " + 2".
		draw.drawText("\\s[20]" + RF.getLC(dataCof.lv) + dataCof.name + (data.sLv > 1 ? " + " + (data.sLv - 1) : ""), 130, 70);
		draw.drawText("\\s[16]等级:" + data.lv + "   进阶后 + " + data.sLv, 130, 105);
		String[] names = { "体能", "颜值", "才艺", "造型", "人气", "活跃" };
		// Only stats the piece has now (above zero) get a line, each 40 px below the last, so a
		// piece with three stats fills lines at 190, 230 and 270.
		int[] now = data.getPowSLv(data.sLv), next = data.getPowSLv(data.sLv + 1);
		int y = 190;
		for (int i = 0; i < now.length; i++) {
			if (now[i] > 0) {
				draw.drawText("\\s[18]" + names[i] + "  " + now[i] + "  →  \\c[0,255,0]" + next[i], 60, y);
				y += 40;
			}
		}
		draw.updateBitmap();
	}

	RT.Event event = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.equipQh(data.one, 1, "");
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				// The piece is fetched again by its one id so the repaint shows the new sLv and
				// stats.
				data = LItem.findEquip(data.one);
				updateDraw();
				isEvolved = true;
				MainActivity.ShowToast("进阶成功");
			}
			return false;
		}
	};

	@Override
	public boolean update() {
		if (!rund)
			return false;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		go.update();
		// The window stays open after queuing, so the next evolve can be started from the
		// refreshed numbers.
		if (go.isClick())
			RV.rTask.SetMainEvent(event);
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		mainItem.dispose();
		close.dispose();
		go.dispose();
		rund = false;
	}
}
