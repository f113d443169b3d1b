/*
 * Shows a chat-style stage as a scrolling stack of message boxes, moving on one event at a time
 * after a tap or a 40-frame wait. step walks the map's events and stops at each message or reply
 * choice. update feeds the player's pick back by jumping pos to that reply's branch, and a stack
 * of end positions lets a branch skip past the rest of its group. When the events run out, a score
 * under 100 shows the loss panel; otherwise oEvent reports the result and opens the matching win
 * panel.
 */
package game.scene;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.data.DMFrame;
import game.data.DSMS;
import game.logic.LUser;
import game.mini_other.MLoseStory;
import game.mini_other.MWin;
import game.mini_other.MWinGoodwill;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.story.PChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS (mode 0) or forum (mode 1) stage. It plays the map's events as the story does: 100 a
 * message (speaker, text), 101 the player's replies with their 103 branches up to 102, and 601 a
 * score (type, value; 300 is 100%). It ends as a story ends, by the score.
 */
public class SSMS extends SBase {
	DSMS.DMapInfo map;
	public DMFrame.data data;
	int mode;
	int pos, wait, score, msgY;
	boolean end;
	/**
	 * jumps[k] is the index of the first event of reply k's branch. ends is a stack of indexes
	 * just past each open reply group's 102.
	 */
	int[] jumps;
	String[] replies;
	List<Integer> ends;
	ISprite back, draw;
	IViewport vm;
	List<ISprite> msgs;
	PChoice choice;
	MWin mWin;
	MLoseStory mLoseStory;
	MWinGoodwill mWinGoodwill;

	public SSMS(Object... args) {
		super(args);
	}

	@Override
	public void Bulid(Object... args) {
		map = (DSMS.DMapInfo) args[0];
		data = (DMFrame.data) args[1];
		mode = (Integer) args[2];
	}

	@Override
	public void Init() {
		ends = new ArrayList<Integer>();
		msgs = new ArrayList<ISprite>();
		back = new ISprite(RF.loadBitmap("hi/hi_back.png"));
		draw = new ISprite(IBitmap.CBitmap(540, 100));
		draw.setZ(50);
		draw.y = 20;
		vm = new IViewport(20, 130, 500, 800);
		vm.setZ(5);
		vm.dir = IViewport.Dir.Vertical;
		vm.isAutoMove = true;
		choice = new PChoice();
		mWin = new MWin();
		mLoseStory = new MLoseStory();
		mWinGoodwill = new MWinGoodwill();
		drawTitle();
		if (RF.isTeach(0, 5))
			RV.teach.addTask("李老师", "这是\\c[255,0,0]短信\\c[255,255,255]关卡，点击屏幕就能看到新消息。");
	}

	void drawTitle() {
		draw.clearBitmap();
		draw.drawBitmap(RF.loadBitmap("mission/" + (mode == 0 ? "message.png" : "bbs.png")), 20, 10, true);
		draw.drawText(RF.getSColor() + "\\s[24]" + (mode == 0 ? data.who : data.name), 110, 15);
		// 300 points is 100%, so a score of 250 shows 83%.
		draw.drawText(RF.getSColor() + "\\s[18]通关度：" + score * 100 / 300 + "%", 110, 55);
		draw.updateBitmap();
	}

	/** One message: the speaker over the wrapped text, the player's own on the right in SMS mode. */
	void addMsg(String who, String text) {
		boolean me = who.equals("\\p") || who.equals("\\P");
		if (me)
			who = RV.User.name;
		text = text.replace("\\p", RV.User.name);
		// The line count comes from the unwrapped width. Text 700 wide over 340 usable pixels
		// gives 3 lines and a box 130 tall.
		int w = 360, lines = IFont.GetWidth(text, 18) / (w - 20) + 1;
		ISprite s = new ISprite(IBitmap.CBitmap(w, lines * 30 + 40), vm);
		s.drawRect(s.GetRect(), me ? new IColor(90, 60, 120, 160) : new IColor(0, 0, 0, 120));
		s.drawText(RF.getSColor2() + "\\s[16]" + who, 10, 5);
		s.drawText(RF.getSColor() + "\\s[18]" + text, 10, 30, true, w - 20);
		s.updateBitmap();
		// In SMS mode the player's box is right-aligned at x 140; other boxes, and every box in
		// forum mode, sit at x 0.
		s.x = me && mode == 0 ? 500 - w : 0;
		s.y = msgY;
		s.setZ(msgs.size() + 1);
		msgY += s.height + 10;
		msgs.add(s);
		// Scrolls so that the bottom of the newest box meets the bottom of the viewport.
		if (msgY > vm.height)
			vm.oy = vm.height - msgY;
	}

	/** Runs events until one waits: a message, or the replies. */
	void step() {
		while (pos < map.Events.length) {
			DSMS.DEvent e = map.Events[pos++];
			if (e.Code == 100) {
				addMsg(e.Argv[0], e.Argv[1]);
				wait = 40;
				return;
			} else if (e.Code == 101) {
				List<Integer> js = new ArrayList<Integer>();
				int i = pos;
				// Scans to the first 102. For events 101,103,100,103,100,102 at indexes 0-5, this
				// gives jumps {2,4} and pushes 6 onto ends.
				for (; i < map.Events.length && map.Events[i].Code != 102; i++)
					if (map.Events[i].Code == 103)
						js.add(i + 1);
				jumps = new int[js.size()];
				for (int j = 0; j < jumps.length; j++)
					jumps[j] = js.get(j);
				ends.add(i + 1);
				replies = e.Argv;
				choice.SetuptChoice(replies);
				if (RF.isTeach(0, 6))
					RV.teach.addTask("李老师", "选一个回复吧，合适的回复能提高\\c[255,0,0]通关度\\c[255,255,255]。");
				return;
			} else if (e.Code == 103) {
				// Reaching the next 103 means the chosen branch is done, so pos skips past the
				// 102. In the trace, reply 0 runs event 2, meets the 103 at 3 and goes on at 6.
				pos = ends.remove(ends.size() - 1);
			} else if (e.Code == 102) {
				// The last branch runs into the 102 itself and only needs its end popped.
				ends.remove(ends.size() - 1);
			} else if (e.Code == 601) {
				score += Integer.valueOf(e.Argv[1]);
				drawTitle();
			}
		}
		end = true;
		// A score below 100 (a third) loses. Otherwise the stars are score/100, so 250 gives 2.
		if (score < 100)
			mLoseStory.init(this);
		else
			RV.rTask.SetMainEvent(oEvent);
	}

	/** A mission reports its stars, a greeting its score for the star greeted. */
	RT.Event oEvent = new RT.Event() {
		DGet e;

		@Override
		public boolean SEvent() {
			if (RV.isHi)
				e = LUser.hiComplete(RV.HiChoice, score);
			else
				e = LUser.MissionComplete(data.findex, data.id, 0, score / 100);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e == null)
				return false;
			if (RV.isHi)
				mWinGoodwill.init(SSMS.this, score, e, RV.HiChoice);
			else {
				mWin.init(SSMS.this, score / 100, e, false);
				if (RF.isTeach(0, 7))
					RV.teach.addTask("李老师", "通关度越高，得到的星级就越高。点击确定返回关卡。");
			}
			return false;
		}
	};

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (mWinGoodwill.update())
			return;
		if (mWin.update())
			return;
		if (mLoseStory.update())
			return;
		if (end)
			return;
		if (vm.updateMove())
			return;
		if (!choice.IsFinish()) {
			choice.Update();
			if (choice.IsFinish()) {
				addMsg("\\p", replies[choice.index]);
				pos = jumps[choice.index];
			}
			return;
		}
		// A tap release cuts the 40-frame wait short.
		if (wait > 0 && !IInput.OnTouchUp) {
			wait--;
			return;
		}
		step();
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		for (ISprite s : msgs)
			s.dispose();
		vm.dispose();
		choice.Dispose();
	}
}
