/*
 * Shows the sixteen jewel slots as a four by four grid and sends each tap to one of two panels.
 * updateItems redraws the grid from RV.User.jewel and rebuilds every slot icon. update() runs each
 * frame and gives the open JGroup, then MJewel, then MEquipSelect the first chance to use the
 * frame. A tap on a slot stores its part and slot numbers in index and jindex before a panel
 * opens. The gem picked in MEquipSelect comes back through rOne and is socketed by the set event,
 * which reads those same fields, so they must stay unchanged between the tap and the event.
 */
package game.scene;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGemCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MEquipSelect;
import game.mini_other.MJewel;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * Jewel sockets: four parts (the gem types) of four slots, keyed "1".."4" in RV.User.jewel. An
 * empty slot takes a gem from the bag, a filled one opens MJewel; its combine opens JGroup.
 */
public class SJewel extends SBase {
	/**
	 * Row labels, one per part; updateItems reads PART[i / 4] for slot i, so there must be one
	 * label for each of the four rows.
	 */
	static final String[] PART = { "法杖", "戒指", "项链", "盾牌" };
	ISprite back, draw;
	IButton close;
	IButton[] slots;
	/**
	 * Gem icons kept parallel to slots; an entry is null where the slot is empty.
	 */
	LItem[] items;
	MJewel mJewel;
	MEquipSelect mEquipSelect;
	/** The combine panel while open. */
	public JGroup run;
	/**
	 * The 1-based part (row) and slot (column) of the last tapped slot, read later by the set
	 * event.
	 */
	int index, jindex;
	/**
	 * Id of the gem picked in MEquipSelect, passed on to LUser.equipjw.
	 */
	String one;

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("bag/bag_bg.jpg"));
		close = new IButton(RF.loadBitmap("bag/bag_backbutton_0.png"), RF.loadBitmap("bag/bag_backbutton_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);
		draw = new ISprite(IBitmap.CBitmap(540, 800));
		draw.setXY(0, 100);
		draw.setZ(5);
		slots = new IButton[16];
		items = new LItem[16];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new IButton(RF.loadBitmap("bag/empty_back.png"), RF.loadBitmap("bag/empty_back.png"));
			// Slot i sits in column i % 4 and row i / 4; for i = 6 that gives x = 150 + 2 * 90 =
			// 330 and y = 200 + 1 * 130 = 330.
			slots[i].setX(150 + i % 4 * 90);
			slots[i].setY(200 + i / 4 * 130);
			slots[i].setZ(10);
		}
		mJewel = new MJewel();
		mEquipSelect = new MEquipSelect();
		updateItems();
	}

	public void updateItems() {
		draw.clearBitmap();
		draw.drawText("\\s[20]星实力：" + RV.User.ability, 150, 20);
		for (int i = 0; i < items.length; i++) {
			// Each row label is drawn once, at the row's first slot; i = 8 draws PART[2] at y =
			// 120 + 2 * 130 = 380 inside draw, which itself sits 100 px down the screen.
			if (i % 4 == 0)
				draw.drawText("\\s[22]" + PART[i / 4], 40, 120 + i / 4 * 130);
			// Each refresh releases the previous icon before the slot is looked up again.
			if (items[i] != null)
				items[i].dispose();
			items[i] = null;
			// Keys are 1-based strings; slot i = 5 looks up part "2", slot "2".
			DItem d = RV.User.jewel.findJewel(i / 4 + 1 + "", i % 4 + 1 + "");
			if (d != null)
				items[i] = new LItem(d.id, 2, slots[i].getX(), slots[i].getY(), 20);
		}
		draw.updateBitmap();
	}

	public void goGroup() {
		run = new JGroup();
	}

	/**
	 * Socketing runs as a queued task: SEvent calls equipjw with the stored index, jindex and one
	 * in mode 0, and EEvent redraws the grid only if that call succeeded.
	 */
	RT.Event set = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.equipjw(index + "", jindex + "", one, 0);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e)
				updateItems();
			return false;
		}
	};

	@Override
	public void update() {
		// A true result from RF.updateTouch ends the frame here.
		if (RF.updateTouch())
			return;
		// Panels take the frame in a fixed order, JGroup then MJewel then MEquipSelect, and the
		// grid reacts only when none of them keeps the frame.
		if (run != null) {
			if (run.update())
				return;
			// JGroup.update returns false after it has closed itself, so only the reference is
			// left to drop.
			run = null;
		}
		if (mJewel.update())
			return;
		if (mEquipSelect.update())
			return;
		// MJewel raises reflash after it changes the sockets; clearing the flag first makes the
		// redraw happen once.
		if (mJewel.reflash) {
			mJewel.reflash = false;
			updateItems();
		}
		// A non-empty rOne is a fresh pick; resetting it keeps the same pick from being queued
		// again on the next frame.
		if (mEquipSelect.rOne.length() > 0) {
			one = mEquipSelect.rOne;
			mEquipSelect.rOne = "";
			RV.rTask.SetMainEvent(set);
		}
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		for (int i = 0; i < slots.length; i++) {
			slots[i].update();
			// Only the first tapped slot is handled, and then the frame ends.
			if (slots[i].isClick()) {
				index = i / 4 + 1;
				jindex = i % 4 + 1;
				DItem d = RV.User.jewel.findJewel(index + "", jindex + "");
				// A filled slot opens MJewel on its gem; an empty one opens MEquipSelect, whose
				// pick returns through rOne.
				if (d != null)
					mJewel.init(this, d, index, jindex);
				else
					mEquipSelect.init(null, null, 0, 4, null);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		for (int i = 0; i < slots.length; i++) {
			slots[i].dispose();
			if (items[i] != null)
				items[i].dispose();
		}
	}

	/** Combines the gem in one slot into the next level of its type, using up gem fragments. */
	public class JGroup {
		ISprite mask, back, draw;
		IButton close, go;
		LItem item, next;
		int index, jindex;
		DItem data;
		/**
		 * Config of the next level of the same gem type, or null when the gem is already at its
		 * top level.
		 */
		DGemCof up;

		JGroup() {
			// The mask and the panel sit at z 999 to 1050, above every sprite of the grid, which
			// reaches z 20 at most.
			mask = RF.makerMask(999);
			mask.fade(0, 1, 20);
			back = new ISprite(RF.loadBitmap("jewel/jewel_ctrl_back.png"));
			// Centred on a 540 x 960 screen.
			back.setXY((540 - back.width) / 2, (960 - back.height) / 2);
			back.setZ(1000);
			draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
			draw.setXY(back.x, back.y);
			draw.setZ(1002);
			close = new IButton(RF.loadBitmap("jewel/close_0.png"), RF.loadBitmap("jewel/close_1.png"));
			close.setZ(1001);
			close.setX(450);
			close.setY(back.y + 10);
			go = new IButton(RF.loadBitmap("jewel/group_0.png"), RF.loadBitmap("jewel/group_1.png"));
			go.setZ(1050);
			go.setX(back.x + 375);
			go.setY(back.y + 215);
		}

		/**
		 * Loads the gem in part i, slot j and finds the level above it by scanning RV.gemCofs for
		 * the same type at lv + 1; if several match, the last one wins. Both icons are rebuilt, so
		 * the method can be called again after a combine to show the new gem.
		 */
		public void setOne(int i, int j) {
			index = i;
			jindex = j;
			data = RV.User.jewel.findJewel(i + "", j + "");
			// data must be non-null here, so the slot has to hold a gem.
			DGemCof c = data.fGC();
			up = null;
			for (DGemCof g : RV.gemCofs)
				if (g.type == c.type && g.lv == c.lv + 1)
					up = g;
			if (item != null)
				item.dispose();
			if (next != null)
				next.dispose();
			next = null;
			item = new LItem(data.id, 2, back.x + 38, back.y + 109, 1010);
			draw.clearBitmap();
			draw.drawText("\\s[20]" + c.name + (up == null ? "" : "  →  " + up.name), 135, 100);
			if (up != null) {
				next = new LItem(up.id, 2, back.x + 370, back.y + 109, 1010);
				draw.drawText("\\s[16]消耗宝石碎片 x" + up.num, 135, 140);
			} else {
				draw.drawText("\\s[16]已是最高等级", 135, 140);
			}
			draw.updateBitmap();
		}

		/**
		 * The combine request calls equipjw in mode 2 with the gem's own id; on success the grid
		 * and this panel are refreshed from the new data, so the panel moves on to the next
		 * upgrade step.
		 */
		RT.Event event = new RT.Event() {
			boolean e;

			@Override
			public boolean SEvent() {
				e = LUser.equipjw(index + "", jindex + "", data.one, 2);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (e) {
					updateItems();
					setOne(index, jindex);
					MainActivity.ShowToast("合成成功");
				}
				return false;
			}
		};

		/**
		 * Returns true while the panel stays open; a close tap disposes it and returns false so
		 * that SJewel drops it.
		 */
		boolean update() {
			close.update();
			if (close.isClick()) {
				dispose();
				return false;
			}
			go.update();
			if (go.isClick()) {
				// At the top level no request is sent, and only a toast appears.
				if (up == null)
					MainActivity.ShowToast("该宝石已是最高等级");
				else
					RV.rTask.SetMainEvent(event);
			}
			return true;
		}

		void dispose() {
			mask.disposeMin();
			back.dispose();
			draw.dispose();
			close.dispose();
			go.dispose();
			item.dispose();
			if (next != null)
				next.dispose();
		}
	}
}
