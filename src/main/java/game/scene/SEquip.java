/*
 * Shows one actor's equipment screen, built from a type flag and a DActor passed through Bulid.
 * Init lays out ten slot buttons in two columns of five, a text canvas filled by updateDraw, and
 * item icons made by updateItems from actor.equip, whose keys are slot numbers as strings. It also
 * queues tutorial prompts. Each frame, update hands input to the selection panel, the detail
 * panel, the one-click strengthen button, the back button or the slot buttons in that order. Slots
 * and the strengthen button act only when type is 0, and the back button returns to SMain for type
 * 0 or SPVP(1) otherwise.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DActor;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MEquipDetail;
import game.mini_other.MEquipSelect;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Map;

public class SEquip extends SBase {
	int type;
	DActor actor;
	LItem[] items;
	IButton[] select;
	IButton strongertop;
	ISprite back, draw;
	IButton close;
	ISprite[] point;

	public SEquip(Object... o) {
		super(o);
	}

	@Override
	public void Bulid(Object... o) {
		super.Bulid(o);
		// Expects o[0] to be an Integer and o[1] a DActor; any other order fails at these casts.
		type = (Integer) o[0];
		actor = (DActor) o[1];
	}

	@Override
	public void Init() {
		back = new ISprite(
				RF.loadBitmap("character/character_bg.jpg"));
		close = new IButton(
				RF
						.loadBitmap("character/character_backbutton_0.png"),
				RF
						.loadBitmap("character/character_backbutton_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);
		select = new IButton[10];
		for (int i = 0; i < select.length; i++) {
			Bitmap bmp = RF.loadBitmap("character/" + (i + 1)
					+ "_equip.png");
			select[i] = new IButton(bmp, bmp);
			// Slots 0 to 4 sit in the left column at x 35 and slots 5 to 9 in the right at x 425;
			// y = i % 5 * 110 + 160, so slot 7 is at y 380.
			if (i > 4) {
				select[i].setX(425);
			} else {
				select[i].setX(35);
			}
			select[i].setY(i % 5 * 110 + 160);
			select[i].setZ(i + 10);
		}
		draw = new ISprite(IBitmap.CBitmap(540, 800));
		draw.x = 0;
		// The canvas starts at y 160, so updateDraw subtracts draw.y to turn slot screen positions
		// into canvas positions.
		draw.y = 160;
		draw.setZ(15);
		updateDraw();
		// The array must exist before updateItems runs, because that method first walks it to
		// dispose the old icons.
		items = new LItem[10];
		updateItems();
		mEquipDetail = new MEquipDetail();
		mEquipSelect = new MEquipSelect();
		point = new ISprite[10];
		Bitmap bp = RF.loadBitmap("point.png");
		for (int i = 0; i < point.length; i++) {
			point[i] = new ISprite(bp);
			// Each marker shares one bitmap, is offset 72 px right and 3 px up from its slot, and
			// starts hidden.
			point[i].x = select[i].getX() + 72;
			point[i].y = select[i].getY() - 3;
			point[i].setZ(i + 200);
			point[i].visible = false;
		}
		strongertop = new IButton(
				RF
						.loadBitmap("character/strongertop_0.png"),
				RF
						.loadBitmap("character/strongertop_1.png"));
		strongertop.setZ(150);
		strongertop.setX(320);
		strongertop.setY(680);
		strongertop.setVisible(type == 0);
		if (RF.isTeach(0, 25)) {
			RV.teach.addTask("李老师", "点击这个\\c[255,0,0]“加号”\\c[255,255,255]。",
					select[5]);
		}
		// Sets teachIndex[2] to 1 when isTeachGo(0, 36) holds and isTeachGo(2, 3) does not.
		if (RF.isTeachGo(0, 36)) {
			if (!RF.isTeachGo(2, 3)) {
				RV.save.teachIndex[2] = 1;
			}
		}
		if (RF.isTeach(2, 1) && type == 0) {
			RV.teach.addTask("李老师", "只是穿上装备并不能发挥它最强的实力，告诉你一个更好的方法吧！");
			RV.teach.addTask("李老师", "请点击\\c[255,0,0]一键强化\\c[255,255,255]。",
					strongertop);
		}
	}

	public void updateDraw() {
		draw.clearBitmap();
		String str = actor.name;
		Paint p = new Paint();
		p.setTextSize(17);
		int w = IFont.GetWidth(str, p);
		// The width is measured with a size-17 Paint to match the \s[17] tag, so (540 - w) / 2
		// centres the name.
		draw.drawText("\\s[17]" + str, (540 - w) / 2, 10, 0, null);
		draw.drawText("\\s[14]等级:" + actor.level, 350, 13);
		str = "星实力：" + actor.ability;
		draw.drawText("\\s[20]" + str, 140, 525);
		draw.drawText("\\s[16]体能：" + actor.getHp(), 45, 647);
		draw.drawText("\\s[16]活跃：" + actor.getSpeed(), 290, 647);
		draw.drawText("\\s[16]颜值：" + actor.getWAtk(), 45, 684);
		draw.drawText("\\s[16]造型：" + actor.getWDef(), 290, 684);
		draw.drawText("\\s[16]才艺：" + actor.getFAtk(), 45, 721);
		draw.drawText("\\s[16]名气：" + actor.getFDef(), 290, 721);
		if (actor.equip != null) {
			for (Map.Entry<String, DItem> e : actor.equip.entrySet()) {
				// Equip keys are parsed as integers; key "3" becomes slot index 2, and a
				// non-numeric key throws NumberFormatException.
				int i = Integer.valueOf(e.getKey()) - 1;
				int x = 35;
				if (i > 4) {
					x = 425;
				}
				int y = i % 5 * 110 + 160;
				DItem ep = e.getValue();
				// The level label sits 83 px below the slot top in canvas space; for slot "1", 160
				// - 160 + 83 = 83.
				draw.drawText(
						RF.getSColor2()
								+ "\\s[13]等级:" + ep.lv,
						x + 13, y - draw.y + 83, 2, IColor.Black());
			}
		}
		draw.updateBitmap();
	}

	public void updateItems() {
		// The old icons are disposed before the array is replaced, so rebuilding after
		// strengthening doesn't stack sprites.
		for (LItem l : items) {
			if (l != null)
				l.dispose();
		}
		items = null;
		items = new LItem[10];
		if (actor.equip != null) {
			for (Map.Entry<String, DItem> e : actor.equip.entrySet()) {
				int i = Integer.valueOf(e.getKey()) - 1;
				int x = 35;
				if (i > 4) {
					x = 425;
				}
				int y = i % 5 * 110 + 160;
				// Each icon is inset 5 px inside its slot and built from the equipped item's id.
				items[i] = new LItem(e.getValue().id, 1, x + 5, y + 5, 100);
			}
		}
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (mEquipSelect.update())
			return;
		if (mEquipDetail.update())
			return;
		// The detail panel raises nUpdate after a change; the canvas is repainted once and the
		// flag is cleared.
		if (mEquipDetail.nUpdate) {
			updateDraw();
			mEquipDetail.nUpdate = false;
		}
		// Moving tutorial step 0 from 28 to 29 here makes these prompts queue only once.
		if (RF.isTeach(0, 28)) {
			RV.save.teachIndex[0] = 29;
			RV.teach
					.addTask("李老师",
							"没想到这么合适~你的\\c[255,0,0]星实力\\c[255,255,255]也因此有所提升~看来和章云云PK胜算很大啊！");
			RV.teach.addTask("李老师", "点击按钮回到大地图。", close);
		}
		strongertop.update();
		if (strongertop.isClick()) {
			RV.rTask.SetMainEvent(strengthenAll);
			return;
		}
		close.update();
		if (close.isClick()) {
			dispose();
			if (type == 0) {
				IVal.scene = new SMain();
			} else {
				IVal.scene = new SPVP(1);
			}
			return;
		}
		for (int i = 0; i < select.length; i++) {
			select[i].update();
			if (select[i].isClick() && type == 0) {
				// Looks up the slot with the same 1-based key as updateItems; a filled slot opens
				// its detail, an empty one opens selection for slot i + 1, and break stops at the
				// first clicked button.
				DItem eq = actor.equip.get(madePart(i));
				if (eq != null) {
					mEquipDetail.init(this, eq);
				} else {
					mEquipSelect.init(this, "", i + 1, 0, null);
				}
				break;
			}
		}
	}

	/**
	 * SEvent keeps the result of LUser.equipAqh; on success, EEvent repaints the stats and
	 * rebuilds the icons so the new levels show.
	 */
	RT.Event strengthenAll = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.equipAqh();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				updateDraw();
				updateItems();
				MainActivity.ShowToast("强化成功");
				if (RF.isTeach(2, 2)) {
					RV.teach
							.addTask("李老师",
									"好啦，身上所有的装备都已经被强化到当前可强化的\\c[255,0,0]最高等级\\c[255,255,255]了！储备好足量的金币一键强化到顶吧~");
				}
			}
			return false;
		}
	};

	MEquipDetail mEquipDetail;
	MEquipSelect mEquipSelect;

	/**
	 * Maps a 0-based slot index to the 1-based string key used by actor.equip: index 0 gives "1".
	 */
	public String madePart(int i) {
		return "" + (i + 1);
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		draw.dispose();
		strongertop.dispose();
		for (int i = 0; i < select.length; i++) {
			select[i].dispose();
		}
		select = null;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null)
				items[i].dispose();
		}
		for (int i = 0; i < point.length; i++) {
			point[i].dispose();
		}
		point = null;
		items = null;
	}

}
