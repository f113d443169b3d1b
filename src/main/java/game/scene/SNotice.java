/*
 * Lists each entry of RV.notices as a row with a 演出 button inside a scrolling viewport. Pressing a
 * button disposes this scene and starts a battle whose strength comes from the player's level and
 * the gig's level; the back button returns to SMain instead. RV.isNotice is cleared on entry and
 * set only when a gig starts, so it marks battles that began here.
 */
package game.scene;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DBattle;
import game.data.DNotice;
import game.root.RF;
import game.root.RV;

/**
 * Gigs (通告) of RV.notices. A gig is a battle (SBattle mode 5) against its level; a win ends in
 * MWinNotice, a loss in MLoseStory, and both come back here.
 */
public class SNotice extends SBase {
	ISprite back, draw;
	IButton close;
	IViewport vm;
	ISprite[] rows;
	IButton[] go;

	@Override
	public void Init() {
		RV.isNotice = false;
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("notice/notice_back.jpg"));
		close = new IButton(RF.loadBitmap("date/dateback_0.png"), RF.loadBitmap("date/dateback_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(20);
		draw = new ISprite(IBitmap.CBitmap(500, 60));
		draw.setZ(50);
		draw.x = 20;
		draw.y = 100;
		draw.drawText(RF.getSColor() + "\\s[26]通告", 0, 10);
		draw.updateBitmap();
		vm = new IViewport(35, 170, 470, 720);
		vm.setZ(5);
		vm.dir = IViewport.Dir.Vertical;
		vm.isAutoMove = true;
		rows = new ISprite[RV.notices.size()];
		go = new IButton[rows.length];
		for (int i = 0; i < rows.length; i++) {
			DNotice n = RV.notices.get(i);
			ISprite s = new ISprite(IBitmap.CBitmap(470, 100), vm);
			// Rows are 100 pixels tall on a 110-pixel pitch, leaving a 10-pixel gap. The button's
			// y of i*110+26 keeps it inside its own row.
			s.y = i * 110;
			// Rows take odd z and buttons even z, so each button sits just above its row: row 2 is
			// at z 5 and its button at z 6.
			s.setZ(i * 2 + 1);
			String st = "";
			// Four stars, filled up to the level. Level 2 gives ★★☆☆, and a level above 4 still
			// shows four filled stars.
			for (int j = 0; j < 4; j++)
				st += j < n.level ? "★" : "☆";
			s.drawText(RF.getSColor() + "\\s[22]" + n.name + "  \\c[255,202,127]\\s[18]" + st, 10, 12);
			s.drawText(RF.getSColor2() + "\\s[16]" + n.msg, 10, 55);
			s.updateBitmap();
			rows[i] = s;
			go[i] = new IButton(RF.loadBitmap("m_button_ok.png"), RF.loadBitmap("m_button_ok.png"), "演出", vm, false);
			go[i].setX(350);
			go[i].setY(i * 110 + 26);
			go[i].setZ(i * 2 + 2);
			go[i].tag = n;
		}
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (vm.updateMove())
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		for (IButton b : go) {
			b.update();
			if (b.isClick()) {
				DNotice n = (DNotice) b.tag;
				dispose();
				RV.isNotice = true;
				// Opponent strength is player level times gig level, floored at 1. Level 12 with a
				// 3-star gig gives 36, and a 0-star gig gives 1.
				IVal.scene = new SBattle(5, new DBattle().new battleData(Math.max(1, RV.User.level * n.level), n.name), n.id);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		for (int i = 0; i < rows.length; i++) {
			rows[i].dispose();
			go[i].dispose();
		}
		vm.dispose();
	}
}
