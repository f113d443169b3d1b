/*
 * Runs a picker window over the bag. init filters RV.User.item by mode, then builds one scrolling
 * row per kept item inside a viewport: a bar button, an icon, and a text sprite. In update, a row
 * click in mode 0 queues the wear event and the window closes in EEvent only on success. In the
 * other modes the window stores the pick's one id in rOne and closes at once, and the owner reads
 * rOne after that.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SEquip;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker over the bag. Mode 0 wears the picked piece in slot part (replacing what is there), mode 1
 * picks a piece to feed (those in list are left out), mode 4 picks a jewel. Modes 1 and 4 hand the
 * pick back in rOne.
 */
public class MEquipSelect extends MBase {
	/**
	 * Stays empty unless a row was picked in a mode other than 0.
	 */
	public String rOne = "";
	/** Set when mode 0 wore a piece, so a detail window on the old piece closes. */
	public boolean isDrop;
	SEquip scene;
	int part, mode;
	List<DItem> list;
	ISprite mask, back, draw;
	IViewport viewport;
	IButton close;
	IButton[] rows;
	ISprite[] texts;
	LItem[] items;
	DItem pick;

	public void init(SEquip s, String one, int part, int mode, List<String> chosen) {
		scene = s;
		this.part = part;
		this.mode = mode;
		isDrop = false;
		rOne = "";
		list = new ArrayList<DItem>();
		// Mode 4 keeps type 2 items. Every other mode keeps type 1 items: mode 1 drops those whose
		// one id is in chosen, and any other mode keeps those whose config part equals part.
		// chosen is read only in mode 1.
		for (DItem it : RV.User.item) {
			if (mode == 4 ? it.type == 2 : it.type == 1 && (mode == 1 ? !chosen.contains(it.one)
					: LItem.findEquipCof(it.id).part == part))
				list.add(it);
		}
		mask = RF.makerMask(2999);
		mask.fade(0, 1, 20);
		back = new ISprite(RF.loadBitmap("equip/select_back.png"));
		back.setXY((540 - back.width) / 2, (960 - back.height) / 2);
		back.setZ(3000);
		// Only a 60 px header strip for the title, not the whole panel.
		draw = new ISprite(IBitmap.CBitmap(back.width, 60));
		draw.setXY(back.x, back.y);
		draw.setZ(3001);
		draw.drawText("\\s[22]" + (mode == 4 ? "选择宝石" : "选择装备"), 30, 20);
		draw.updateBitmap();
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(3002);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);
		// The list area is inset 20 px on each side and starts below the header.
		viewport = new IViewport(back.x + 20, back.y + 70, back.width - 40, back.height - 90);
		viewport.setZ(3010);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		rows = new IButton[list.size()];
		texts = new ISprite[list.size()];
		items = new LItem[list.size()];
		for (int i = 0; i < rows.length; i++) {
			DItem it = list.get(i);
			rows[i] = new IButton(RF.loadBitmap("equip/select_bar_0.png"), RF.loadBitmap("equip/select_bar_1.png"), "",
					viewport, false);
			rows[i].setX(0);
			// Rows sit 100 px apart. Each row takes three z levels (bar i*3+1, icon +2, text +3),
			// so one row's layers never interleave with the next row's.
			rows[i].setY(i * 100);
			rows[i].setZ(i * 3 + 1);
			items[i] = new LItem(it.id, it.type, 9, i * 100 + 9, i * 3 + 2, viewport);
			texts[i] = new ISprite(IBitmap.CBitmap(330, 90), viewport);
			// Equipment shows its name block and level, while a jewel shows its config name and
			// message.
			if (it.type == 1) {
				RF.drawEquip(it, texts[i], 0, 12, 20, 15, true);
				texts[i].drawText("\\s[16]等级:" + it.lv, 0, 50);
			} else {
				texts[i].drawText("\\s[20]" + it.fGC().name, 0, 12);
				texts[i].drawText("\\s[15]" + it.fGC().msg, 0, 50);
			}
			texts[i].updateBitmap();
			texts[i].setXY(95, i * 100);
			texts[i].setZ(i * 3 + 3);
		}
		// Tutorial step 26 points at the first row's area.
		if (RF.isTeach(0, 26))
			RV.teach.addTask("李老师", "选择这件装备。", viewport.x + 5, viewport.y + 5, 1f, 1f);
		rund = true;
	}

	RT.Event wear = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.equip(pick.one, part + "", 0);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				scene.updateItems();
				scene.updateDraw();
				// Moves the tutorial from step 27 to step 28 once the piece is worn.
				if (RF.isTeach(0, 27))
					RV.save.teachIndex[0] = 28;
				// Set before dispose so the owner sees it on its next frame.
				isDrop = true;
				dispose();
			}
			return false;
		}
	};

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// While updateMove returns true the frame ends before any row handles a click.
		if (viewport.updateMove())
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		for (int i = 0; i < rows.length; i++) {
			rows[i].update();
			if (rows[i].isClick()) {
				pick = list.get(i);
				if (mode == 0) {
					RV.rTask.SetMainEvent(wear);
				} else {
					rOne = pick.one;
					dispose();
				}
				// Only the first clicked row is handled in a frame.
				break;
			}
		}
		return true;
	}

	public void dispose() {
		for (int i = 0; i < rows.length; i++) {
			rows[i].dispose();
			items[i].dispose();
			texts[i].dispose();
		}
		viewport.dispose();
		close.dispose();
		draw.dispose();
		back.dispose();
		mask.disposeMin();
		rund = false;
	}
}
