package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import game.logic.LItem;
import game.logic.LTeach;
import game.mini_main.MPractice;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
	SMain m;

	@Before
	public void world() throws Exception {
		Host.world();
		Host.start();
		assertTrue(Host.until(() -> IVal.scene instanceof SMain, 20000));
		Host.frames(2);
		m = (SMain) IVal.scene;
	}

	/** Taps the hub button with this label; returns the window it opened. */
	@SuppressWarnings("unchecked")
	<T> T open(String name) {
		Host.tap(m.button(name));
		return (T) m.win;
	}

	// J4
	@Test
	public void letterIsClaimedAndLeavesTheList() throws Exception {
		Object l = open("邮件");
		IViewport vp = (IViewport) Host.f(l, "viewport");
		Host.tap(vp.x + vp.ox + 50, vp.y + vp.oy + 50);
		MBase d = (MBase) Host.f(l, "mLetterDetail");
		assertTrue(d.rund);
		Host.tap(d, "button");
		assertEquals("1", Host.sent("letter_read.php").get("id"));
		Host.toast("信件领取成功");
		assertTrue(RV.letters.isEmpty());
		assertNull(Host.f(l, "viewport"));
		assertFalse(d.rund);
	}

	// J5: a task at its goal is claimed and then says it is done; a gift is claimed only once earned (50, as it shows).
	@Test
	public void taskAndGiftAreClaimed() throws Exception {
		RV.User.dayTask.put("mission", 3);
		m.updateDraw();
		assertTrue(m.dots[0].visible);
		Object t = open("任务");
		IViewport vp = (IViewport) Host.f(t, "viewport");
		IButton row = ((IButton[]) Host.f(t, "buttons"))[0];
		Host.tap(vp, row);
		assertEquals("1", Host.sent("task_over.php").get("id"));
		assertTrue(Host.until(() -> RV.User.dayTaskAdd == 20, 5000));
		Host.tap(vp, row);
		Host.toast("任务已完成");
		ISprite gift = ((ISprite[]) Host.f(t, "giftSprites"))[0];
		RV.User.dayTaskAdd = 40;
		Host.tap(gift);
		Host.frames(3);
		assertNull(StubServer.last("/game/task_add.php"));
		RV.User.dayTaskAdd = 50;
		Host.tap(gift);
		assertEquals("1", Host.sent("task_add.php").get("id"));
		Host.shown(t, "mGet");
		assertEquals(1, RV.User.dayTaskMark[0]);
	}

	// J5 branch: full experience levels up while the task window is open.
	@Test
	public void fullExperienceLevelsUp() throws Exception {
		RV.User.expNow = RV.User.expMax;
		Object t = open("任务");
		Host.sent("user_levelup.php");
		Host.shown(t, "mLevelUp");
		assertEquals(2, RV.User.level);
	}

	// J5 branch: an unfinished task closes the window and the hub follows its jump code.
	@Test
	public void unfinishedTaskJumpsToItsScreen() throws Exception {
		RV.dayTasks.get(0).tag = "study";
		Object t = open("任务");
		Host.tap((IViewport) Host.f(t, "viewport"), ((IButton[]) Host.f(t, "buttons"))[0]);
		assertTrue(Host.until(() -> m.win instanceof MPractice, 5000));
	}

	// J6: with no time it refuses to start; a free half hour is added, then practice starts, ends early and is collected.
	@Test
	public void practiceRuns() throws Exception {
		assertTrue(m.dots[2].visible);
		Object p = open("练习");
		Host.tap(p, "play");
		Host.toast("练习时间已用尽");
		Host.tap(p, "add");
		Host.tap(Host.f(p, "messageBox"), "ok");
		Host.sent("study_add.php");
		Host.toast("增加练习时间30分钟");
		Host.tap(p, "play");
		assertEquals("1", Host.sent("study.php").get("type"));
		assertTrue(Host.until(() -> (int) Host.f(p, "type") == 2, 5000));
		Host.tap(p, "end");
		Host.sent("study_over.php");
		Host.toast("练习已完成");
		Host.tap(p, "play");
		assertEquals("3", Host.sent("study.php").get("type"));
		Host.toast("已结束练习");
	}

	// J6 branch: an exchange costs the price its box shows: free while VIP1's free ones remain, then 100 per exchange beyond them.
	@Test
	public void practiceExchangeCostsThePriceShown() throws Exception {
		RV.User.vipLevel = 1;
		RV.User.studyTimes = 1;
		RV.User.gem = 50;
		Object p = open("练习");
		MBase box = (MBase) Host.f(p, "messageBox");
		Host.tap(p, "add");
		Host.tap(box, "ok");
		Host.sent("study_add.php");
		Host.toast("增加练习时间30分钟");
		StubServer.requests.clear();
		RV.User.studyTimes = 4;
		RV.User.gem = 150;
		Host.tap(p, "add");
		Host.tap(box, "ok");
		Host.toast("钻石不足");
		assertNull(StubServer.last("/game/study_add.php"));
		RV.User.gem = 250;
		Host.tap(p, "add");
		Host.tap(box, "ok");
		Host.sent("study_add.php");
	}

	// J7: at step 30 the hub points at 关卡 and holds every other tap; pressing it saves the step.
	@Test
	public void tutorialStepHoldsTheHub() throws Exception {
		RV.save.teachIndex[0] = 30;
		m.dispose();
		IVal.scene = m = new SMain();
		Host.tap(m.button("设置"));
		assertNull(m.win);
		Host.tap(m.button("关卡"));
		assertEquals(31, Host.act.getSharedPreferences("save", 0).getInt("teachIndex0", 0));
		assertSame(m, IVal.scene);
	}

	/** Waits for the tutorial's step, taps as run says and checks the index it moved to. */
	static void step(Runnable tap, int next) {
		assertTrue(Host.until(() -> Host.f(RV.teach, "dotitem") != null, 10000));
		tap.run();
		assertEquals(next, RV.save.teachIndex[0]);
	}

	// J7: a new player, back from the first story at step 0, is led to the first stage, through the SMS stage and to the next start.
	@Test
	public void tutorialLeadsANewPlayerThroughTheSmsStage() throws Exception {
		RV.save.teachIndex[0] = 0;
		step(() -> Host.tap(270, 480), 1);
		step(() -> Host.tap(m.button("关卡")), 2);
		Host.tap(m.button("关卡"));
		SMisSelect sel = (SMisSelect) IVal.scene;
		step(() -> Host.tap(sel.draw), 3);
		step(() -> Host.tap(425, 215), 4); // the ring over the first stage's go
		Host.tap(sel.vm, sel.go[0]);
		step(() -> Host.tap(sel.missionData, "ingo"), 5);
		Host.tap(sel.missionData, "ingo");
		SSMS s = (SSMS) IVal.scene;
		step(() -> Host.tap(270, 480), 6);
		step(() -> Host.tap(270, 480), 7); // at the replies
		Host.frames(25);
		Host.tap(s.choice.bList.get(0));
		assertTrue(Host.until(() -> s.mWin.rund, 10000));
		step(() -> Host.tap(270, 480), 8);
		Host.tap(s.mWin, "ok");
		SMisSelect next = (SMisSelect) IVal.scene;
		step(() -> Host.tap(270, 480), 9);
		step(() -> Host.tap(425, 325), 10);
		Host.tap(next.vm, next.go[1]);
		assertTrue(Host.until(() -> Host.f(RV.teach, "dotitem") != null, 10000));
		assertSame(Host.f(next.missionData, "ingo"), ((LTeach.titem) Host.f(RV.teach, "dotitem")).b);
	}

	// J36: today is signed; a past day needs VIP5; a signed day says so.
	@Test
	public void signInAndMakeUpNeedsVip5() throws Exception {
		open("签到");
		int d = RF.getDay();
		Host.tap((d - 1) % 6 * 80 + 70, (d - 1) / 6 * 85 + 305);
		assertEquals(d + "", Host.sent("act_sign.php").get("day"));
		Host.toast("签到成功");
		Host.tap(70, 305);
		Host.toast("VIP5开启补签功能");
		RV.User.vipLevel = 5;
		Host.tap(70, 305);
		Host.toast("已签到");
	}

	// J37: a day not yet earned does nothing; the claimable one shows its reward and the dot goes.
	@Test
	public void sevenDayGiftIsClaimed() throws Exception {
		assertTrue(m.dots[1].visible);
		Object s = open("七日");
		IViewport vp = (IViewport) Host.f(s, "viewport");
		IButton[] b = (IButton[]) Host.f(s, "claimButtons");
		Host.tap(vp, b[1]);
		Host.frames(3);
		assertNull(StubServer.last("/game/act_seven.php"));
		Host.tap(vp, b[0]);
		Host.sent("act_seven.php");
		Host.shown(s, "mGet");
		Host.tap(Host.f(s, "mGet"), "ok");
		Host.tap(s, "close");
		Host.frames(2);
		assertFalse(m.dots[1].visible);
	}

	/** Taps the gift in the popup's slot i and waits for its tips. */
	static void tips(Object popup, int i, String name) {
		LItem it = ((LItem[]) Host.f(popup, "items"))[i];
		Host.tap(it.getX() + 36, it.getY() + 36);
		Host.shows("dialog: " + name);
	}

	// J28, its last gift's tips; then J29's branch: the button opens the daily one, which with dfp 0 sends to pay.
	@Test
	public void firstPayGiftThenDailyGoesToPay() throws Exception {
		RV.User.fp = 1;
		Host.paid("act_fp.php", "{fp:2,item:[{id:1,num:5,type:0}],itemMax:60,gem:300,money:5000}");
		Object f = open("首充");
		tips(f, 7, LItem.findGem(21).name);
		Host.tap(f, "button");
		Host.sent("act_fp.php");
		Host.toast("背包已扩大至60格");
		Host.frames(2);
		Host.tap(open("首充"), "button");
		assertTrue(Host.until(() -> IVal.scene instanceof SPay, 5000));
		assertFalse(RV.isShowPay);
	}

	// J29, its last gift's tips: the daily gift is claimed once, then says so.
	@Test
	public void dailyFirstPayGiftIsClaimedOnce() throws Exception {
		RV.User.fp = 2;
		RV.User.dfp = 1;
		Host.paid("act_dfp.php", "{dfp:2,item:[{id:1,num:5,type:0}],gem:300,money:5000}");
		Object f = open("首充");
		tips(f, 3, LItem.findItemCof(82).name);
		Host.tap(f, "button");
		Host.sent("act_dfp.php");
		Host.toast("成功领取每日首冲礼包");
		Host.frames(2);
		Host.tap(open("首充"), "button");
		Host.toast("礼包已领取");
	}

	// J41 (MCode)
	@Test
	public void codeIsRedeemed() throws Exception {
		Object c = open("兑换");
		Host.tap((ISprite) Host.f(c, "input"));
		Host.type("MUSE2024");
		Host.frames(2);
		Host.tap(c, "button");
		assertEquals("MUSE2024", Host.sent("act_code.php").get("code"));
		Host.shown(c, "mGet");
	}

	// J46
	@Test
	public void settingsAreSavedAndTheForumOpens() throws Exception {
		Object s = open("设置");
		Host.tap((ISprite) Host.f(s, "musicSwitch"));
		Host.tap((ISprite) Host.f(s, "soundSwitch"));
		assertEquals(0, Host.act.getSharedPreferences("save", 0).getInt("music", 1));
		assertEquals(0, RV.save.sound);
		Host.tap(s, "button");
		assertEquals("http://www.game-studio.example", shadowOf(Host.act).getNextStartedActivity().getDataString());
	}
}
