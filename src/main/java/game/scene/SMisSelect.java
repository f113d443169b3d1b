/*
 * Flattens every chapter of RV.Frame's groups into one list and picks the chapter to show. It then
 * draws that chapter's stages as rows in a scrolling viewport, each with a go button whose tag
 * holds the stage data when the stage is open and null when it is locked. Unlocking is worked out
 * by the recursive isOpen, which walks back through the stars from the asked stage to the first
 * stage of the first chapter. Tapping an open stage opens MMissionData, and every row is redrawn
 * when that panel closes. Prev and next rebuild the scene for the neighbouring chapter.
 */
package game.scene;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DMFrame;
import game.mini_other.MMissionData;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * Stage list of one chapter of RV.Frame. A chapter opens when the last stage of the one before has
 * a star; a stage opens when the stage before it has one. An unknown chapter index shows the last
 * open chapter.
 */
public class SMisSelect extends SBase {
	/**
	 * The chapter asked for, matched against Chap.index rather than against a list position.
	 */
	int chapter;
	List<DMFrame.Chap> chaps;
	/**
	 * Position of the shown chapter in chaps.
	 */
	int ci;
	ISprite back, draw;
	IButton close, prev, next;
	IViewport vm;
	ISprite[] rows;
	IButton[] go;
	MMissionData missionData;

	public SMisSelect(Object... args) {
		super(args);
	}

	@Override
	public void Bulid(Object... args) {
		chapter = (Integer) args[0];
	}

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		chaps = new ArrayList<DMFrame.Chap>();
		for (DMFrame.Sheel s : RV.Frame.list)
			chaps.addAll(s.list);
		ci = -1;
		// Takes the position whose index equals chapter; until that happens, the first chapter
		// whose next chapter is locked is the fallback, and a later exact match overrides it. With
		// chapters 0 and 1 open and 2 locked, an unknown index gives ci = 1.
		for (int i = 0; i < chaps.size(); i++)
			if (chaps.get(i).index == chapter || ci < 0 && !isOpen(i + 1, 0))
				ci = i;
		DMFrame.Chap cp = chaps.get(ci);

		back = new ISprite(RF.loadBitmap("date/date_bg.jpg"));
		close = new IButton(RF.loadBitmap("date/dateback_0.png"), RF.loadBitmap("date/dateback_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(20);
		prev = new IButton(RF.loadBitmap("m_button_ok.png"), RF.loadBitmap("m_button_ok.png"), "上一章", null, false);
		prev.setZ(10);
		prev.setX(20);
		prev.setY(880);
		// Prev shows for any chapter after the first; next shows whenever a later chapter exists,
		// even a locked one, and the lock is checked on tap.
		prev.setVisible(ci > 0);
		next = new IButton(RF.loadBitmap("m_button_ok.png"), RF.loadBitmap("m_button_ok.png"), "下一章", null, false);
		next.setZ(10);
		next.setX(520 - next.width());
		next.setY(880);
		next.setVisible(ci < chaps.size() - 1);

		draw = new ISprite(IBitmap.CBitmap(500, 60));
		draw.setZ(50);
		draw.x = 20;
		draw.y = 100;
		draw.drawText(RF.getSColor() + "\\s[26]" + cp.name, 0, 10);
		draw.updateBitmap();

		vm = new IViewport(35, 170, 470, 690);
		vm.setZ(5);
		vm.dir = IViewport.Dir.Vertical;
		vm.isAutoMove = true;
		rows = new ISprite[cp.list.size()];
		go = new IButton[rows.length];
		for (int i = 0; i < rows.length; i++) {
			DMFrame.data d = cp.list.get(i);
			// A locked stage gets the single no-open image for both button states and a null tag.
			boolean open = isOpen(ci, i);
			ISprite s = new ISprite(IBitmap.CBitmap(470, 100), vm);
			// Rows are 110 px apart in the viewport, and each go button sits 20 px below its row's
			// top; row 3 is at y = 330 and its button at y = 350.
			s.y = i * 110;
			s.setZ(i * 2 + 1);
			rows[i] = s;
			drawRow(i);
			String f = open ? "clothstore/goto_button_" : "clothstore/noopen_button";
			IButton b = new IButton(RF.loadBitmap(f + (open ? "0.png" : ".png")), RF.loadBitmap(f + (open ? "1.png" : ".png")), "", vm, false);
			b.setX(340);
			b.setY(i * 110 + 20);
			b.setZ(i * 2 + 2);
			b.tag = open ? d : null;
			go[i] = b;
		}
		missionData = new MMissionData();
	}

	/** Row i: the stage's icon, name, stars and tries left. */
	void drawRow(int i) {
		DMFrame.data d = chaps.get(ci).list.get(i);
		// Indexed by the stage type, 0 to 3.
		String[] fils = new String[] { "message.png", "story.png", "pk.png", "bbs.png" };
		ISprite s = rows[i];
		s.clearBitmap();
		s.drawBitmap(RF.loadBitmap("mission/" + fils[d.type]), 0, 10, true);
		s.drawText(RF.getSColor() + "\\s[22]" + d.name, 90, 12);
		String st = "";
		// Three stars, filled up to the score; score 2 draws ★★☆.
		for (int j = 0; j < 3; j++)
			st += j < d.score ? "★" : "☆";
		s.drawText("\\c[255,202,127]\\s[20]" + st + RF.getSColor() + "\\s[16]  剩余次数：" + d.timesNow + "/" + d.times, 90, 52);
		s.updateBitmap();
	}

	/** Stage i of chapter c is open; a stage index past the chapter's end asks whether all of it is cleared. */
	boolean isOpen(int c, int i) {
		// A chapter past the end is never open, which also stops the ci search and the next button
		// at the last chapter.
		if (c >= chaps.size())
			return false;
		// Stage 0 opens when the previous chapter is fully cleared, asked as the stage one past
		// that chapter's last.
		if (i == 0)
			return c == 0 || isOpen(c - 1, chaps.get(c - 1).list.size());
		// Stage i needs a star on stage i - 1 and needs stage i - 1 open itself. For chapter 1,
		// stage 2 this checks stages 1 and 0 of chapter 1, then the last stage of chapter 0, and
		// so on down to stage 0 of chapter 0, so the cost grows with every stage that comes
		// before.
		return chaps.get(c).list.get(i - 1).score > 0 && isOpen(c, i - 1);
	}

	/** Queues this screen's tutorial step for the current index; the stages are those of the first chapter. */
	boolean teach() {
		if (RF.isTeach(0, 2))
			RV.teach.addTask("李老师", "这里是第一章，通关一个关卡就能开启下一个。", draw);
		else if (RF.isTeach(0, 3))
			ring(0, "点击第一关，看看是谁发来了短信。");
		else if (RF.isTeach(0, 8))
			RV.teach.addTask("李老师", "第一关通过啦！关卡的星级由你的表现决定。");
		else if (RF.isTeach(0, 9))
			ring(1, "下一关已经开启，点击进入剧情关卡。");
		else if (RF.isTeach(0, 12))
			ring(2, "表现不错！继续挑战下一关吧。");
		else if (RF.isTeach(0, 15))
			RV.teach.addTask("李老师", "点击按钮回到大地图。", close);
		else if (RF.isTeach(0, 31))
			RV.teach.addTask("李老师", "PK关卡要和对手比拼\\c[255,0,0]颜值\\c[255,255,255]和\\c[255,0,0]才艺\\c[255,255,255]，星实力越高越容易获胜。");
		else if (RF.isTeach(0, 32))
			ring(3, "点击这一关，和章云云PK！");
		else
			return false;
		return true;
	}

	/** A ring of 100 px over the go button of row i. */
	void ring(int i, String msg) {
		// The button's viewport position is turned into a screen position by adding vm's origin,
		// raised by 25 px.
		RV.teach.addTask("李老师", msg, vm.x + go[i].getX(), vm.y + go[i].getY() - 25, 1.25f, 1.25f);
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		// rund is sampled before the panel's update, so a close during this frame is still
		// noticed.
		boolean panel = missionData.rund;
		if (missionData.update())
			return;
		// Buying tries or sweeping changed the stage's counts.
		if (panel && !missionData.rund)
			for (int i = 0; i < rows.length; i++)
				drawRow(i);
		// A tutorial step or a scroll ends the frame before any button is read.
		if (teach() || vm.updateMove())
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		prev.update();
		if (prev.isClick()) {
			dispose();
			// Chapters are reopened by their index field, which Init maps back to a position.
			IVal.scene = new SMisSelect(chaps.get(ci - 1).index);
			return;
		}
		next.update();
		if (next.isClick()) {
			if (!isOpen(ci + 1, 0)) {
				MainActivity.ShowToast("通关本章所有关卡后开启下一章");
				return;
			}
			dispose();
			IVal.scene = new SMisSelect(chaps.get(ci + 1).index);
			return;
		}
		for (IButton b : go) {
			b.update();
			if (b.isClick()) {
				if (b.tag == null)
					MainActivity.ShowToast("通关上一关卡后开启");
				else
					missionData.init((DMFrame.data) b.tag, this, null);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		prev.dispose();
		next.dispose();
		for (int i = 0; i < rows.length; i++) {
			rows[i].dispose();
			go[i].dispose();
		}
		vm.dispose();
	}
}
