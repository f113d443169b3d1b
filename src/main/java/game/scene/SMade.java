/*
 * Runs as one of two screens, chosen by the mode passed at construction. In mode 3 or 4, Init only
 * loads a background and opens MEquipStrengthen or MEquipEvolve on the equipment found by the id
 * in one; update() then waits until those panels stop keeping the frame and goes to SEquip. In any
 * other mode it builds a scrolling list with one row per entry of RV.made, a material strip for
 * the selected row, and three buttons. The work of those buttons runs as RT.Event tasks on
 * RV.rTask against the selected index, and each task refreshes the screen only when its result
 * reports success.
 */
package game.scene;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DGet;
import game.data.DItem;
import game.data.DMade;
import game.logic.LItem;
import game.logic.LMade;
import game.mini_other.MEquipEvolve;
import game.mini_other.MEquipStrengthen;
import game.mini_other.MItemFrom;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * Workshop. Mode 3 strengthens and mode 4 evolves the worn piece one, then returns to SEquip. Any
 * other mode lists the recipes of RV.made: make, random make and sell, and a tap on a material
 * shows where it drops.
 */
public class SMade extends SBase {
	/**
	 * 3 and 4 pick the panel-only modes; any other value shows the recipe list, and SMain passes
	 * 0.
	 */
	int mode;
	/**
	 * Equipment id, used only in modes 3 and 4.
	 */
	String one;
	ISprite back, draw, selt;
	IButton close, make, rand, sell;
	IViewport viewport;
	IButton[] rows;
	ISprite[] texts;
	/**
	 * items holds one result icon per recipe row; mats holds the material icons of the selected
	 * recipe and is rebuilt on every selection.
	 */
	LItem[] items, mats;
	/**
	 * Index into RV.made of the highlighted recipe; every button event reads it when it runs.
	 */
	int select;
	MEquipStrengthen mEquipStrengthen;
	MEquipEvolve mEquipEvolve;
	MItemFrom mItemFrom;

	public SMade(Object... o) {
		super(o);
	}

	@Override
	public void Bulid(Object... o) {
		// Arguments are positional: o[0] is an Integer mode and o[1] is the equipment id string.
		mode = (Integer) o[0];
		one = (String) o[1];
	}

	@Override
	public void Init() {
		mEquipStrengthen = new MEquipStrengthen();
		mEquipEvolve = new MEquipEvolve();
		mItemFrom = new MItemFrom();
		// The panel modes return before any list sprite is created, which is why dispose stops
		// after back when close is null.
		if (mode == 3 || mode == 4) {
			back = new ISprite(RF.loadBitmap("character/character_bg.jpg"));
			DItem d = LItem.findEquip(one);
			if (mode == 3)
				mEquipStrengthen.init(d, d.fEQ());
			else
				mEquipEvolve.init(d, d.fEQ());
			return;
		}
		back = new ISprite(RF.loadBitmap("bag/bag_bg.jpg"));
		close = new IButton(RF.loadBitmap("bag/bag_backbutton_0.png"), RF.loadBitmap("bag/bag_backbutton_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);
		draw = new ISprite(IBitmap.CBitmap(540, 200));
		draw.setXY(0, 640);
		draw.setZ(10);
		viewport = new IViewport(30, 110, 480, 520);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		// Arrays are sized once from RV.made, and updateRows, updateSelect and the events index
		// RV.made by the same positions, so its length has to match for as long as the screen is
		// open.
		rows = new IButton[RV.made.size()];
		texts = new ISprite[rows.length];
		items = new LItem[rows.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new IButton(RF.loadBitmap("equip/select_bar_0.png"), RF.loadBitmap("equip/select_bar_1.png"), "",
					viewport, false);
			rows[i].setX(20);
			// Each row takes 100 px of the viewport; row i = 2 starts at y = 200, with its icon at
			// y = 209 and its text at x = 115.
			rows[i].setY(i * 100);
			// The z values i * 3 + 1 to i * 3 + 3 stack a row's bar, icon and text, and keep each
			// row above the one before it.
			rows[i].setZ(i * 3 + 1);
			items[i] = new LItem(RV.made.get(i).eid, 1, 29, i * 100 + 9, i * 3 + 2, viewport);
			texts[i] = new ISprite(IBitmap.CBitmap(330, 90), viewport);
			texts[i].setXY(115, i * 100);
			texts[i].setZ(i * 3 + 3);
		}
		selt = new ISprite(RF.loadBitmap("bag/bag_choice.png"), viewport);
		selt.setZ(200);
		String[] t = { "打造", "随机打造", "出售" };
		IButton[] b = new IButton[3];
		for (int i = 0; i < b.length; i++) {
			b[i] = new IButton(RF.loadBitmap("bag/bag_allbutton_0.png"), RF.loadBitmap("bag/bag_allbutton_1.png"), t[i], null, false);
			b[i].setX(40 + i * 170);
			b[i].setY(860);
			b[i].setZ(11);
		}
		// The buttons are built in the order of t, so b[0], b[1] and b[2] are make, random make
		// and sell.
		make = b[0];
		rand = b[1];
		sell = b[2];
		updateRows();
		updateSelect(0);
	}

	public void updateRows() {
		for (int i = 0; i < rows.length; i++) {
			DMade d = RV.made.get(i);
			texts[i].clearBitmap();
			texts[i].drawText("\\s[20]" + RF.getLC(d.fEQ().lv) + d.fEQ().name, 0, 15);
			texts[i].drawText("\\s[16]" + (d.stutas == 1 ? "\\c[0,255,0]已打造" : "未打造"), 0, 52);
			texts[i].updateBitmap();
		}
	}

	/** Shows recipe i's materials as owned / needed. */
	public void updateSelect(int i) {
		select = i;
		// The previous material icons are released before the new list replaces them.
		if (mats != null)
			for (LItem l : mats)
				l.dispose();
		draw.clearBitmap();
		// The frame is set 4 px up and left of the row's icon at (29, i * 100 + 9); for i = 1 it
		// lands at (25, 105).
		selt.setXY(29 - 4, i * 100 + 9 - 4);
		draw.drawText("\\s[18]所需材料（点击查看出处）", 40, 0);
		DGet g = RV.made.get(i).item;
		mats = new LItem[g.list.size()];
		for (int j = 0; j < mats.length; j++) {
			DGet.item it = g.list.get(j);
			// Materials are spaced 100 px apart; material j = 2 sits at x = 240 and its count at x
			// = 250.
			mats[j] = new LItem(it.id, it.type, 40 + j * 100, 675, 20 + j * 2);
			DItem have = LItem.findItem(it.id, 0, "");
			// Owned count: for an equipment material (type 1) it is the number of matching pieces;
			// otherwise it is the stack size from findItem, or 0 when none is held. A shortfall
			// such as 2/5 is drawn in red.
			int n = it.type == 1 ? LItem.findEquipNum(it.id) : have == null ? 0 : have.num;
			draw.drawText("\\s[16]" + (n < it.num ? "\\c[255,0,0]" : "") + n + "/" + it.num, 50 + j * 100, 115);
		}
		draw.updateBitmap();
	}

	/**
	 * Make calls LMade.makeEquip on the selected recipe id; on success the rows (made status) and
	 * the material counts are both redrawn.
	 */
	RT.Event makeEvent = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LMade.makeEquip(RV.made.get(select).id);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				updateRows();
				updateSelect(select);
				MainActivity.ShowToast("打造成功");
			}
			return false;
		}
	};

	/**
	 * Random make returns an equipment id, and a value above 0 counts as success; only the
	 * material counts are redrawn, not the rows.
	 */
	RT.Event randEvent = new RT.Event() {
		int id;

		@Override
		public boolean SEvent() {
			id = LMade.radnMade(RV.made.get(select).id, 1);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (id > 0) {
				updateSelect(select);
				MainActivity.ShowToast("获得 " + LItem.findEquipCof(id).name);
			}
			return false;
		}
	};

	/**
	 * Sell returns the price paid, and 0 or less means nothing was sold.
	 */
	RT.Event sellEvent = new RT.Event() {
		int price;

		@Override
		public boolean SEvent() {
			price = LMade.sellTZ(RV.made.get(select).id);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (price > 0) {
				updateSelect(select);
				MainActivity.ShowToast("出售成功，获得金币" + price);
			}
			return false;
		}
	};

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (mode == 3 || mode == 4) {
			// While either panel reports it is busy the frame ends; once both return false the
			// screen leaves for SEquip.
			if (mEquipStrengthen.update() || mEquipEvolve.update())
				return;
			dispose();
			IVal.scene = new SEquip(0, RV.User);
			return;
		}
		if (mItemFrom.update())
			return;
		// A true result from viewport.updateMove ends the frame before any button is read.
		if (viewport.updateMove())
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		for (int i = 0; i < rows.length; i++) {
			rows[i].update();
			if (rows[i].isClick()) {
				updateSelect(i);
				return;
			}
		}
		for (int j = 0; j < mats.length; j++) {
			// A material icon reports a tap through a non-null isClick result; the index j maps
			// back to the same position in the recipe's material list for MItemFrom.
			if (mats[j].isClick() != null) {
				mItemFrom.init(this, RV.made.get(select).item.list.get(j).id);
				return;
			}
		}
		make.update();
		if (make.isClick())
			RV.rTask.SetMainEvent(makeEvent);
		rand.update();
		if (rand.isClick())
			RV.rTask.SetMainEvent(randEvent);
		sell.update();
		if (sell.isClick())
			RV.rTask.SetMainEvent(sellEvent);
	}

	@Override
	public void dispose() {
		back.dispose();
		// In modes 3 and 4 only back was created.
		if (close == null)
			return;
		close.dispose();
		draw.dispose();
		selt.dispose();
		make.dispose();
		rand.dispose();
		sell.dispose();
		for (int i = 0; i < rows.length; i++) {
			rows[i].dispose();
			items[i].dispose();
			texts[i].dispose();
		}
		for (LItem l : mats)
			l.dispose();
		viewport.dispose();
	}
}
