/*
 * Shows the arena ranking in a scrolling viewport, with the player's rank, remaining challenges
 * and score above it. Init either fetches a fresh ranking through a task event or, for type 1,
 * rebuilds the rows from the static list of the last fetch, so coming back from the gear view
 * needs no request. Each other player's row has a view button and a challenge button; both fetch
 * that player's full data through userEvent, then leave for SEquip or for SBattle in mode 4. A
 * message box, the rules panel and the score shop sit on top and take input before anything else.
 */
package game.scene;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DActor;
import game.data.DBattle;
import game.data.DPK;
import game.logic.LBase;
import game.logic.LPvp;
import game.logic.LUser;
import game.mini_other.MMessageBox;
import game.mini_other.MPvpRule;
import game.mini_other.MScoreShop;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Arena: the ranks around the player from pvp_list.php. A challenge fights the opponent's stats in
 * SBattle mode 4; 查看 shows the opponent's gear in SEquip. Type 0 fetches the list, type 1 (back
 * from SEquip) shows the last one again.
 */
public class SPVP extends SBase {
	/**
	 * Static so that it outlives the scene: type 1 builds its rows from the list of an earlier
	 * fetch.
	 */
	static List<DPK> list;
	int type, myRank;
	ISprite back, draw;
	IButton close, rule, shop, add;
	IViewport vm;
	// Set in Init, which the super constructor runs before any field initialiser.
	List<ISprite> rows;
	List<IButton> look, fight;
	MPvpRule mPvpRule;
	MScoreShop mScoreShop;
	MMessageBox messageBox;
	DPK sel;
	boolean isFight;

	public SPVP(Object... args) {
		super(args);
	}

	@Override
	public void Bulid(Object... args) {
		type = (Integer) args[0];
	}

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("fight/pvp_back.jpg"));
		close = new IButton(RF.loadBitmap("date/dateback_0.png"), RF.loadBitmap("date/dateback_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(20);
		draw = new ISprite(IBitmap.CBitmap(500, 90));
		draw.setZ(50);
		draw.x = 20;
		draw.y = 100;
		add = new IButton(RF.loadBitmap("date/date_add_0.png"), RF.loadBitmap("date/date_add_1.png"));
		add.setZ(10);
		add.setX(460);
		add.setY(135);
		rule = new IButton(RF.loadBitmap("tower/rulesbutton_0.png"), RF.loadBitmap("tower/rulesbutton_0.png"));
		rule.setZ(10);
		rule.setX(20);
		rule.setY(200);
		shop = new IButton(RF.loadBitmap("tower/shop_0.png"), RF.loadBitmap("tower/shop_1.png"));
		shop.setZ(10);
		shop.setX(150);
		shop.setY(200);
		vm = new IViewport(35, 270, 470, 620);
		vm.setZ(5);
		vm.dir = IViewport.Dir.Vertical;
		vm.isAutoMove = true;
		mPvpRule = new MPvpRule();
		mScoreShop = new MScoreShop();
		messageBox = new MMessageBox();
		rows = new ArrayList<ISprite>();
		look = new ArrayList<IButton>();
		fight = new ArrayList<IButton>();
		// SEvent makes the request and only stores its result; EEvent publishes it and builds the
		// rows. A null result keeps the old list and builds no rows.
		if (type == 0)
			RV.rTask.SetMainEvent(new RT.Event() {
				List<DPK> l;

				@Override
				public boolean SEvent() {
					l = LPvp.getList();
					return false;
				}

				@Override
				public boolean EEvent() {
					if (l != null) {
						list = l;
						updateList();
					}
					return false;
				}
			});
		else
			updateList();
		updateDraw();
	}

	void updateDraw() {
		draw.clearBitmap();
		draw.drawText(RF.getSColor() + "\\s[22]我的排名：" + (myRank > 0 ? myRank + "" : "未上榜"), 0, 0);
		draw.drawText(RF.getSColor2() + "\\s[18]剩余挑战次数：" + RV.User.pkTimes + "   挑战积分：" + RV.User.pvpScore, 0, 45);
		draw.updateBitmap();
	}

	void updateList() {
		// Reset so that a list without the player shows 未上榜 rather than a rank left from before.
		myRank = 0;
		for (int i = 0; i < list.size(); i++) {
			DPK p = list.get(i);
			boolean me = p.uid == RV.User.uid;
			if (me)
				myRank = p.rank;
			ISprite s = new ISprite(IBitmap.CBitmap(470, 100), vm);
			s.y = i * 110;
			// Each row gets three z slots: the row at i*3+1, 查看 at +2 and 挑战 at +3. Row 0 uses 1-3
			// and row 1 uses 4-6.
			s.setZ(i * 3 + 1);
			s.drawText((me ? "\\c[255,202,127]" : RF.getSColor()) + "\\s[22]第" + p.rank + "名  " + p.name, 10, 12);
			s.drawText(RF.getSColor2() + "\\s[16]等级：" + p.level + "  星实力：" + p.ability, 10, 55);
			s.updateBitmap();
			rows.add(s);
			// The player's own row gets no buttons, so look and fight can be shorter than rows and
			// their indexes don't match row indexes. Each button finds its opponent through its
			// tag instead.
			if (me)
				continue;
			for (int j = 0; j < 2; j++) {
				IButton b = new IButton(RF.loadBitmap(j == 0 ? "m_button_cancel.png" : "m_button_ok.png"),
						RF.loadBitmap(j == 0 ? "m_button_cancel.png" : "m_button_ok.png"), j == 0 ? "查看" : "挑战", vm, false);
				b.setX(230 + j * 120);
				b.setY(i * 110 + 50);
				b.setZ(i * 3 + 2 + j);
				b.tag = p;
				(j == 0 ? look : fight).add(b);
			}
		}
		updateDraw();
	}

	RT.Event addEvent = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LPvp.getAdd();
			return false;
		}

		@Override
		public boolean EEvent() {
			// Only a successful purchase redraws the header, to show the new challenge count.
			if (e)
				updateDraw();
			return false;
		}
	};

	/** Fetches the selected opponent, then fights (isFight) or shows the gear. */
	RT.Event userEvent = new RT.Event() {
		DActor a;

		@Override
		public boolean SEvent() {
			a = getUser(sel.uid);
			return false;
		}

		@Override
		public boolean EEvent() {
			// If the fetch fails, the scene stays as it is and the player can press again.
			if (a != null) {
				dispose();
				// The opponent's rank goes to the battle as its third argument.
				IVal.scene = isFight ? new SBattle(4, new DBattle().new battleData(a), sel.rank) : new SEquip(1, a);
			}
			return false;
		}
	};

	/** pvp_user.php: name, level, ability, face, pow, powAdd, powPercent and equip of player uid. */
	static DActor getUser(int uid) {
		try {
			// A failed request, a missing field or a parse error all end in null through the
			// catch, so callers only need to test for null.
			JSONObject j = LUser.data(LBase.Send("pvp_user.php", "token", RV.token, "uid", uid + ""));
			if (j == null)
				return null;
			j = j.getJSONObject("user");
			DActor a = new DActor();
			a.uid = uid;
			a.name = j.getString("name");
			a.level = j.getInt("level");
			a.ability = j.getInt("ability");
			a.face = j.getInt("face");
			a.pow = LUser.ints(j.getJSONArray("pow"));
			a.readPowAdd(j.getJSONArray("powAdd"));
			a.readPowPercent(j.getJSONArray("powPercent"));
			a.readEquip(j.getJSONObject("equip"));
			return a;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		// The overlays are checked in this order. One that handles the frame ends it, so the
		// buttons beneath it don't react.
		if (messageBox.update())
			return;
		if (mPvpRule.update())
			return;
		if (mScoreShop.update())
			return;
		// Status 1 after the box closes starts the purchase. It is reset to -1 first so the
		// purchase doesn't run again on the next frame.
		if (messageBox.status == 1) {
			messageBox.status = -1;
			RV.rTask.SetMainEvent(addEvent);
			return;
		}
		if (vm.updateMove())
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		add.update();
		if (add.isClick()) {
			messageBox.init("提示", "是否花费50钻石兑换1次挑战次数？");
			return;
		}
		rule.update();
		if (rule.isClick()) {
			mPvpRule.init(myRank);
			return;
		}
		shop.update();
		if (shop.isClick()) {
			mScoreShop.init(0);
			return;
		}
		for (int j = 0; j < 2; j++)
			for (IButton b : j == 0 ? look : fight) {
				b.update();
				if (b.isClick()) {
					// Only a challenge needs a remaining attempt; viewing an opponent's gear needs
					// none.
					if (j == 1 && RV.User.pkTimes <= 0) {
						MainActivity.ShowToast("今日挑战次数已用尽");
						return;
					}
					sel = (DPK) b.tag;
					// isFight tells userEvent's EEvent which scene to open once the data arrives.
					isFight = j == 1;
					RV.rTask.SetMainEvent(userEvent);
					return;
				}
			}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		add.dispose();
		rule.dispose();
		shop.dispose();
		for (ISprite s : rows)
			s.dispose();
		for (IButton b : look)
			b.dispose();
		for (IButton b : fight)
			b.dispose();
		vm.dispose();
	}
}
