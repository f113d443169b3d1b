/*
 * Plays the tower, arena, ranking and gig screens from the hub, checking the server requests,
 * toasts and user fields each action changes. Battles are switched to auto and won by the strong
 * pow set before each test, except where a weak pow forces a loss. Refusals are checked by a toast
 * and the absence of the request they would have sent.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import game.mini_main.MRank;
import game.root.MBase;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TowerTest {
	@Before
	public void world() throws Exception {
		Host.world();
		// The same six stats come back in the arena report as pwb, which ties the report to the
		// player's own power.
		Host.user().put("pow", new JSONArray("[600,300,400,100,150,100]"));
	}

	/**
	 * Waits up to 5 s for the two opponents' fight buttons, since the list arrives after the scene
	 * opens.
	 */
	static SPVP arena() throws Exception {
		Host.hub("竞技");
		SPVP p = (SPVP) IVal.scene;
		assertTrue(Host.until(() -> p.fight.size() == 2, 5000));
		return p;
	}

	// J42: 开始 fights the floor; the win goes up a floor and back to the tower.
	@Test
	public void towerFloorIsWonAndTheTowerShowsAgain() throws Exception {
		Host.hub("阶梯");
		Host.tap(((STower) IVal.scene).go);
		SBattle b = (SBattle) IVal.scene;
		// isShow marks a tower battle; it is down again once the tower scene is back.
		assertTrue(RV.isShow);
		// Forced to 0 so the single tap turns auto on rather than off.
		RV.save.battleAuto = 0;
		Host.tap(b.auto);
		assertEquals("1", Host.sent("tower_go.php").get("type"));
		assertTrue(Host.until(() -> b.mWin.rund, 10000));
		Host.tap(b.mWin, "ok");
		assertTrue(IVal.scene instanceof STower);
		// The win moves the player from floor 1 to floor 2.
		assertEquals(2, RV.User.towerIndex);
		assertFalse(RV.isShow);
	}

	// J42 branches: sweep below the best floor, then a confirmed reset.
	@Test
	public void towerSweepsAndResets() throws Exception {
		// A best floor of 5 above the current one lets the sweep (type 2) run; the reset then
		// takes one try, leaving 1.
		Host.user().put("towerMax", 5);
		Host.hub("阶梯");
		STower t = (STower) IVal.scene;
		Host.tap(t.over);
		assertEquals("2", Host.sent("tower_go.php").get("type"));
		assertTrue(Host.until(() -> t.get.rund, 5000));
		Host.tap(t.get, "ok");
		Host.tap(t.restart);
		Host.tap(t.messageBox, "ok");
		Host.sent("tower_reset.php");
		Host.shows("toast: 时尚阶梯已重置");
		assertEquals(1, RV.User.towerTimes);
	}

	@Test
	public void towerRefusesSweepAtTheBestFloorAndResetWithoutTimes() throws Exception {
		// With no best floor above the current one, the sweep is refused; with towerTimes 0 the
		// reset is refused before its confirm box opens.
		Host.hub("阶梯");
		STower t = (STower) IVal.scene;
		Host.tap(t.over);
		assertTrue(Host.seen("toast: 已达到历史最高层，无法继续扫荡"));
		RV.User.towerTimes = 0;
		Host.tap(t.restart);
		assertTrue(Host.seen("toast: 重置次数已用尽"));
		assertFalse(t.messageBox.rund);
		Host.tap(t.rule);
		assertTrue(t.mTowerRule.rund);
		Host.frames(3);
		assertNull(StubServer.last("/game/tower_go.php"));
		assertNull(StubServer.last("/game/tower_reset.php"));
	}

	// J35: the tower shop buys a card and resets for free 3 h after the last reset.
	@Test
	public void towerShopBuysAndResetsForFree() throws Exception {
		Host.hub("阶梯");
		STower t = (STower) IVal.scene;
		Host.tap(t.shop);
		// Shop buttons send their index plus one as id: button 2 buys id 3.
		Host.tap(((IButton[]) Host.f(t.mScoreShop, "buttons"))[2]);
		assertEquals("3", Host.sent("tower_buy.php").get("id"));
		Host.tap(t.mScoreShop, "refreshButton");
		Host.sent("tower_shop_update.php");
		assertTrue(Host.until(() -> RV.User.towerShop[0] == 9, 5000));
	}

	// J35 branch: the arena shop (type 0) buys; its reset within 3 h costs gems, and 10 are not enough.
	@Test
	public void arenaShopBuysAndRefusesAPaidResetWithoutGems() throws Exception {
		// 10 gems are below the paid reset price, and pvpshop puts the last reset within the paid
		// window.
		Host.user().put("gem", 10).put("goodItems", new JSONObject().put("pvpshop", 1700000000));
		SPVP p = arena();
		Host.tap(p.shop);
		Host.tap(((IButton[]) Host.f(p.mScoreShop, "buttons"))[0]);
		assertEquals("1", Host.sent("pvp_buy.php").get("id"));
		Host.tap(p.mScoreShop, "refreshButton");
		assertTrue(Host.seen("toast: 钻石不足"));
		Host.frames(3);
		assertNull(StubServer.last("/game/pvp_shop_update.php"));
	}

	// J43: the challenge is fought automatically and reported with the rank and the win.
	@Test
	public void arenaChallengeIsFoughtAndReported() throws Exception {
		SPVP p = arena();
		// Rank 2 challenges rank 1; the fight report carries win 1 and one try is spent, leaving
		// 4.
		assertEquals(2, p.myRank);
		Host.tap(p.vm, p.fight.get(0));
		assertEquals("10002", Host.sent("pvp_user.php").get("uid"));
		Map<String, String> pk = Host.sent("pvp_pk.php");
		assertEquals("1", pk.get("rank"));
		assertEquals("1", pk.get("win"));
		assertEquals("600,300,400,100,150,100", pk.get("pwb"));
		// The scene is rebuilt as a new SPVP, so the wait is on a different instance, not on p.
		assertTrue(Host.until(() -> IVal.scene instanceof SPVP && IVal.scene != p, 5000));
		assertEquals(4, RV.User.pkTimes);
		assertTrue(Host.seen("toast: 挑战成功"));
	}

	// J43 errors: no tries left refuses the challenge; one is bought; the rules show.
	@Test
	public void arenaWithoutTriesRefusesAndBuysOne() throws Exception {
		// With no tries the fight is refused before the opponent is fetched; buying one sets
		// pkTimes to 1.
		Host.user().put("pkTimes", 0);
		SPVP p = arena();
		Host.tap(p.vm, p.fight.get(0));
		assertTrue(Host.seen("toast: 今日挑战次数已用尽"));
		assertNull(StubServer.last("/game/pvp_user.php"));
		Host.tap(p.add);
		Host.tap(p.messageBox, "ok");
		Host.sent("pvp_add.php");
		assertTrue(Host.until(() -> RV.User.pkTimes == 1, 5000));
		Host.tap(p.rule);
		assertTrue(p.mPvpRule.rund);
	}

	// J44: an opponent's gear, view only; back shows the same list without asking again.
	@Test
	public void arenaOpponentGearIsShownAndBackKeepsTheList() throws Exception {
		SPVP p = arena();
		Host.tap(p.vm, p.look.get(0));
		assertTrue(Host.until(() -> IVal.scene instanceof SEquip, 5000));
		SEquip e = (SEquip) IVal.scene;
		assertEquals("阿月", e.actor.name);
		assertEquals(2, e.actor.equip.get("1").lv);
		Host.tap(e.close);
		assertTrue(IVal.scene instanceof SPVP);
		Host.frames(3);
		// A single pvp_list request proves that coming back reused the list.
		assertEquals(1, StubServer.requests.stream().filter(r -> r.path.equals("/game/pvp_list.php")).count());
	}

	// J45: each tab fetches its list once, then uses the cache.
	@Test
	public void rankTabsFetchOnce() throws Exception {
		// These static caches outlive a test, so they are cleared to make every request counted
		// here come from this one.
		RV.rankA = RV.rankC = RV.rankP = null;
		Host.hub("排行");
		@SuppressWarnings("unchecked")
		List<IButton> tabs = (List<IButton>) Host.f(IVal.scene, "checks");
		assertEquals("2", Host.sent("rank_list.php").get("type"));
		Host.tap(tabs.get(2));
		assertTrue(Host.until(() -> RV.rankP != null, 5000));
		assertEquals("3", StubServer.last("/game/rank_list.php").get("type"));
		Host.tap(tabs.get(0));
		Host.frames(3);
		// Two requests in all means tab 0 was answered from its cache.
		assertEquals(2, StubServer.requests.stream().filter(r -> r.path.equals("/game/rank_list.php")).count());
		assertTrue(IVal.scene instanceof MRank);
	}

	// J16: a gig is won and reported (its id and stars); OK goes back to the gigs.
	@Test
	public void gigIsWonAndReturns() throws Exception {
		Host.hub("通告");
		SNotice n = (SNotice) IVal.scene;
		// go[1] is gig id 2; the win reports three stars, money 6045 and one gig in the daily
		// tasks.
		Host.tap(n.vm, n.go[1]);
		SBattle b = (SBattle) IVal.scene;
		assertTrue(RV.isNotice);
		RV.save.battleAuto = 0;
		Host.tap(b.auto);
		Map<String, String> p = Host.sent("notice_complete.php");
		assertEquals("2", p.get("id"));
		assertEquals("3", p.get("score"));
		assertTrue(Host.until(() -> b.mWinNotice.rund, 10000));
		assertEquals(6045, RV.User.money);
		assertEquals(1, (int) RV.User.dayTask.get("notice"));
		Host.tap(b.mWinNotice, "ok");
		assertTrue(IVal.scene instanceof SNotice);
		assertFalse(RV.isNotice);
	}

	@Test
	public void gigLostReturnsToTheGigs() throws Exception {
		// Stats this low lose the battle, so the lose panel shows instead of a win.
		Host.user().put("pow", new JSONArray("[50,10,10,10,10,10]"));
		Host.hub("通告");
		Host.tap(((SNotice) IVal.scene).vm, ((SNotice) IVal.scene).go[0]);
		MBase lose = ((SBattle) IVal.scene).mLoseStory;
		assertTrue(Host.until(() -> lose.rund, 10000));
		// The tap at the centre of the 540x960 screen closes the lose panel and returns to the
		// gigs.
		Host.tap(270, 480);
		assertTrue(IVal.scene instanceof SNotice);
		assertFalse(RV.isNotice);
	}
}
