/*
 * Collects a star choice from four checks and a name typed through MainActivity input, then runs
 * creation and login as one RT.Event task. The name arrives later: ShowNum asks for input, the
 * result shows up in RV.eNumber, and update() polls and clears it. On success the scene jumps
 * straight into the first story stage with RV.isFMission set; otherwise the returned message is
 * shown as a toast.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DJo;
import game.data.DMFrame;
import game.data.DServer;
import game.logic.LBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * Character creation for a server without a character: pick one of the four stars (RV.User.choice
 * 1..4) and a name, create, log in, then play the first story, which ends in SMain.
 */
public class SNewGame extends SBase {
	static final String[] NAMES = { "尼坤", "世勋", "伯贤", "灿烈" };

	DServer server;
	ISprite back, draw, input;
	List<ICheck> stars;
	IButton create;
	String name;
	/**
	 * A 1-based star index sent to LBase.Create; it starts at 1 to match the first check, which is
	 * created selected.
	 */
	int choice;

	public SNewGame(Object... args) {
		super(args);
	}

	@Override
	public void Bulid(Object... args) {
		super.Bulid(args);
		server = (DServer) args[0];
	}

	@Override
	public void Init() {
		name = "";
		choice = 1;
		back = new ISprite(RF.loadBitmap("title/bg.jpg"));
		back.setZ(10);
		draw = new ISprite(IBitmap.CBitmap(540, 60));
		draw.setZ(20);
		draw.y = 200;
		draw.drawText(RF.getSColor() + "\\s[26]选择你的偶像", 190, 10);
		draw.updateBitmap();
		stars = new ArrayList<ICheck>();
		Bitmap b0 = RF.loadBitmap("newgame/star_0.png");
		Bitmap b1 = RF.loadBitmap("newgame/star_1.png");
		for (int i = 0; i < 4; i++) {
			ICheck c = new ICheck(b1, b0, NAMES[i], null, i == 0);
			// All four checks receive the same stars list through setOtherCheck.
			c.setOtherCheck(stars);
			// Two per row; i = 3 sits at x = 280, y = 430.
			c.setX(20 + i % 2 * 260);
			c.setY(290 + i / 2 * 140);
			c.setZ(30);
			// The tag holds the 1-based choice that update() reads back.
			c.tag = i + 1;
			stars.add(c);
		}
		input = new ISprite(IBitmap.CBitmap(400, 56));
		input.setZ(30);
		input.setXY((540 - input.width) / 2, 600);
		updateName();
		create = new IButton(RF.loadBitmap("main/button_0.png"), RF.loadBitmap("main/button_1.png"), "创建角色", null, false);
		create.setZ(30);
		create.setX((540 - create.width()) / 2);
		create.setY(720);
		// Cleared so that input left over from an earlier screen is not taken as the name.
		RV.eNumber = "";
	}

	void updateName() {
		input.clearBitmap();
		input.drawBitmap(RF.loadBitmap("newgame/name_bar.png"), 0, 0, true);
		input.drawText(RF.getSColor() + "\\s[20]" + (name.equals("") ? "点击输入名字" : name), 20, 12);
		input.updateBitmap();
	}

	RT.Event eCreate = new RT.Event() {
		DJo st;

		@Override
		public boolean SEvent() {
			// Login runs only when creation returns code 1, and its result replaces st, so EEvent
			// sees the login outcome after a successful creation and the creation result
			// otherwise.
			st = LBase.Create(name, choice);
			if (st.code == 1)
				st = LBase.Login(server);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (st.code == 1) {
				RV.isFMission = true;
				dispose();
				// The first story stage of the first chapter.
				for (DMFrame.data d : RV.Frame.list.get(0).list.get(0).list)
					if (d.type == 1) {
						IVal.scene = new SStory(d);
						break;
					}
			} else {
				MainActivity.ShowToast(st.msg);
			}
			return false;
		}
	};

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		for (ICheck c : stars) {
			c.update();
			// Any check with mouseOn set overwrites choice with its tag; if several have it, the
			// last in list order wins.
			if (c.mouseOn)
				choice = (Integer) c.tag;
		}
		// Input is requested on a touch release over the name field.
		if (input.isSelected() && IInput.OnTouchUp)
			MainActivity.ShowNum("请输入名字");
		if (!RV.eNumber.equals("")) {
			// The value is trimmed, so a blank entry leaves name empty and the placeholder is
			// drawn again.
			name = RV.eNumber.trim();
			RV.eNumber = "";
			updateName();
		}
		create.update();
		if (create.isClick()) {
			// Checks run in order, empty name first and then a length above 6 as measured by
			// RF.getTextLength, and the task is queued only when both pass.
			if (name.equals(""))
				MainActivity.ShowToast("请先输入名字");
			else if (RF.getTextLength(name) > 6)
				MainActivity.ShowToast("名字不能超过6个字");
			else
				RV.rTask.SetMainEvent(eCreate);
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		input.dispose();
		for (ICheck c : stars)
			c.dispose();
		create.dispose();
	}
}
