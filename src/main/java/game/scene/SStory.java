/*
 * Runs a story scene. Bulid stores the frame data and its index, then Init starts an IMain
 * interpreter at that data's typeId and publishes a new PCanvs in RV.StoryCanvas. It also creates
 * the popups and two corner buttons. Each update offers input to the popups first, then to the
 * speed and back buttons. Only when neither button is handling a click does it advance the
 * interpreter and the canvas.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IButton;

import game.data.DMFrame;
import game.mini_other.MLoseStory;
import game.mini_other.MMessageBox;
import game.mini_other.MWin;
import game.mini_other.MWinGoodwill;
import game.root.RF;
import game.root.RV;
import game.story.IMain;
import game.story.PCanvs;

public class SStory extends SBase {
	/**
	 * Story interpreter bound to this scene; EndInterpreter is called on it when the player
	 * confirms leaving.
	 */
	IMain logic;
	public int fid;
	public DMFrame.data data;
	/**
	 * True while story speed-up is on; it can only be switched on when the user's VIP level is at
	 * least 1.
	 */
	public boolean speed;

	/**对话框*/
	public MMessageBox messageBox;
	public MLoseStory mLoseStory;
	public MWin mWin;
	public MWinGoodwill mWinGoodwill;
	
	/**
	 * Six images in pairs (normal, pressed): 0-1 speed-up off, 2-3 back, 4-5 speed-up on.
	 */
	Bitmap[] skipBitmap;
	IButton skip;
	IButton goBack;

	public SStory(Object...data) {
		super(data);
	}

	@Override
	public void Init() {
		// Init reads this.data, so Bulid must have stored it before this runs.
		logic = new IMain(this);
		logic.JumpStory(this.data.typeId);
		RV.StoryCanvas = new PCanvs(this);
		messageBox = new MMessageBox();
		mLoseStory = new MLoseStory();
		mWin = new MWin();
		mWinGoodwill = new MWinGoodwill();
		
		/**加速按钮*/
		this.skipBitmap = new Bitmap[6];
		this.skipBitmap[0] = RF.loadBitmap("mission/story/speedf_0.png");
		this.skipBitmap[1] = RF.loadBitmap("mission/story/speedf_1.png");
		
		this.skipBitmap[2] = RF.loadBitmap("mission/story/story_back_0.png");
		this.skipBitmap[3] = RF.loadBitmap("mission/story/story_back_1.png");
		
		this.skipBitmap[4] = RF.loadBitmap("mission/story/speedn_0.png");
		this.skipBitmap[5] = RF.loadBitmap("mission/story/speedn_1.png");
		
		
		this.goBack = new IButton(this.skipBitmap[2], this.skipBitmap[3], "",
		null, false);
		this.goBack.setZ(8050);
		// Places the back button's right edge 65 px left of x=540 and its bottom 5 px above y=960,
		// just left of the speed button.
		this.goBack.setX(540 - this.goBack.width() - 65);
		this.goBack.setY(960 - this.goBack.height() - 5);
		if (RV.isFMission) {
			this.goBack.setVisible(false);
		}
		if (RV.isDate) {
			this.goBack.setVisible(false);
		}
		
		this.skip = new IButton(this.skipBitmap[0], this.skipBitmap[1], "",
				null, false);
		this.skip.setZ(8050);
		this.skip.setX(540 - this.skip.width() - 5);
		// The height of goBack, not skip, sets this Y, so both buttons share a bottom line only
		// when their images are the same height.
		this.skip.setY(960 - this.goBack.height() - 5);
		if (RV.isFMission) {
			this.skip.setVisible(false);
		}
	}

	@Override
	public void Bulid(Object... data) {
		super.Bulid(data);
		this.data = ((DMFrame.data) data[0]);
		this.fid = this.data.findex;
	}

	@Override
	public void update() {
		// Each check below consumes the frame when it returns true, so popups block the buttons
		// and the story beneath them.
		if (RF.updateTouch()) {
			return;
		}

		if (messageBox.update()) {
			return;
		}

		if (mWinGoodwill.update()) {
			return;
		}

		if (mWin.update()) {
			return;
		}

		if (mLoseStory.update()) {
			return;
		}
		
		/**故事加速*/
		this.skip
				.setVisible(RV.StoryCanvas.message.talkBack.visible && !RV.isFMission);
		// Both buttons are shown only while the canvas's talkBack is visible, and never in an F
		// mission; the back button is also hidden in date mode.
		this.skip.update();
		// 加速故事
		if (this.skip.isClick()) {
			// Toggles the button images along with the flag; with VIP below 1 the flag stays false
			// and a notice box opens instead.
			if (this.speed) {
				this.skip.setBitmap(this.skipBitmap[0], this.skipBitmap[1],
						false);
				this.speed = false;
			} else {
				if (RV.User.vipLevel >= 1) {
					this.skip.setBitmap(this.skipBitmap[4], this.skipBitmap[5],
							false);
					this.speed = true;
				} else {
					this.messageBox.init("提示", "VIP达到1级即可解锁剧情加速功能", "确定",
							"");
				}
			}
		}
		this.goBack.setVisible(RV.StoryCanvas.message.talkBack.visible && !RV.isFMission && !RV.isDate);
		this.goBack.update();
		// Mark 11 tags this confirm box so that a later status of 1 is read as "leave the story"
		// and not as some other box's answer.
		if (this.goBack.isClick()) {
			this.messageBox.init("提示", "是否返回关卡选择列表\\n（不扣除体力）", "确定", "取消");
			this.messageBox.mark = 11;
		} else if (this.messageBox.mark == 11 && this.messageBox.status == 1) {
			this.logic.EndInterpreter();
		} else {
			this.updateKey();
			if (this.logic != null) {
				this.logic.Update();
			}
			RV.StoryCanvas.Update();
		}
	}

	public void updateKey() {

	}

	@Override
	public void dispose() {
		RV.StoryCanvas.Dispose();
		// Recycles all six button bitmaps, so the buttons must not be drawn after this.
		for (Bitmap b : this.skipBitmap) {
			b.recycle();
		}
		this.skip.dispose();
		this.goBack.dispose();
	}

}
