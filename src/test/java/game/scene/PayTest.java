/*
 * Drives the recharge, shop and events screens from the hub and checks, for each action, the
 * request sent to the server, the toast shown and the user fields that change. The two recharge
 * tests give FOUND as the pay_find.php answer through Host.paid before the lookup. The events
 * tests share the field s: page fills it on first use, and later calls in the same test only
 * switch tabs. Most refusal tests end by checking that the matching request was never sent.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import cedong.time.games.muse.Host;
import game.activity.AActivityA;
import game.activity.AActivityB;
import game.activity.AActivityC;
import game.activity.ABase;
import game.activity.ACode;
import game.data.DActivityCof;
import game.logic.LPay;
import game.root.MBase;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The pay lookup answer for both recharge tests; its gem 360 and vipLevel 1 are the values
	 * asserted after a credit, against the 300 gems and level 0 seen before one.
	 */
	static final String FOUND = "{gem:360,vipLevel:1,cost:6,fp:1,dfp:1,mCard:0,mCardMin:0,mCardL:0,mCardMinL:0,mCardAllL:0,activity:[{id:1,cost:6,get:[0,0]}]}";
	/**
	 * Null until page first runs; JUnit builds a new instance for each test, so the hub is entered
	 * at most once per test.
	 */
	SActivity s;

	@Before
	public void world() throws Exception {
		Host.world();
	}

	/** The events scene at tab i, the tab row dragged so that tab shows. */
	ABase page(int i) throws Exception {
		if (s == null)
			Host.hub("活动");
		s = (SActivity) IVal.scene;
		// Shifts the tab row left just enough that x = i*125+130 lands within the 540-wide row;
		// tab 8 gives 540-1130 = -590, while tabs 0 to 3 (up to 505) leave ox at 0.
		s.tabVp.ox = Math.min(0, 540 - (i * 125 + 130));
		Host.tap(s.tabVp, s.tabs.get(i));
		// The page after the tap is returned, so a test can check which page class the tab opened.
		return s.page;
	}

	void press(String button) throws Exception {
		// The tap is made through s.vp, the viewport the event pages sit in, so press needs s to
		// have been set by page first.
		Host.tap(s.vp, (IButton) Host.f(s.page, button));
	}

	// J27: the 360 stand-in answers unpaid; a paid answer (given by the test) is looked up after 5 s.
	@Test
	public void payGoesTo360AndAPaidAnswerIsLookedUp() throws Exception {
		Host.hub("充值");
		SPay p = (SPay) IVal.scene;
		Host.tap(p.vp, p.goods[0]);
		Host.toast("支付结果：1，未支付");
		// The first attempt ends unpaid, so no order lookup has been made yet.
		assertNull(StubServer.last("/game/pay_find.php"));
		Host.paid("pay_find.php", FOUND);
		((IDispatcherCallback) Host.f(new LPay(Host.act), "mPayCallback")).onFinished("{\"error_code\":0,\"error_msg\":\"\"}");
		// The callback got error_code 0, the paid form, so the lookup follows and credits FOUND,
		// as the 360 gems show.
		Host.shows("充值成功");
		assertEquals(360, RV.User.gem);
		Host.frame();
		// One frame later the pay-in-progress flag is down again.
		assertFalse(RV.isPay);
	}

	// J27 branch: the refresh at the top right asks for the orders not yet counted; by default none is found and nothing is credited.
	@Test
	public void refreshFindsThePayment() throws Exception {
		SPay p = Host.hub("充值");
		// findPay is raised as if an order were pending; an empty lookup leaves it raised and
		// credits nothing, while the FOUND answer clears it and lifts the VIP level to 1.
		RV.save.findPay = true;
		Host.tap(p.refresh);
		Host.toast("没有找到新的订单");
		assertTrue(RV.save.findPay);
		assertEquals(300, RV.User.gem);
		assertEquals(0, RV.User.vipLevel);
		assertEquals(0, RV.User.cost);
		Host.paid("pay_find.php", FOUND);
		Host.tap(p.refresh);
		Host.toast("充值成功");
		assertFalse(RV.save.findPay);
		assertEquals(1, RV.User.vipLevel);
	}

	// J25
	@Test
	public void shopCardDrawShowsTheCard() throws Exception {
		Host.hub("商城");
		MBase m = (MBase) Host.f(IVal.scene, "win");
		Host.tap(m, "money");
		// The money draw sends type 1 and leaves 4000 money.
		assertEquals("1", Host.sent("shop_card.php").get("type"));
		Host.shown(m, "get");
		assertEquals(4000, RV.User.money);
	}

	// J26
	@Test
	public void shopBuysTheAmountPicked() throws Exception {
		Host.hub("商城");
		MBase m = (MBase) Host.f(IVal.scene, "win");
		// The first buy button opens the quantity picker itmeNum rather than buying at once; ok
		// keeps quantity 1, and the item costs 20 gems (300 down to 280).
		Host.tap(((IButton[]) Host.f(m, "buy"))[0]);
		MBase num = (MBase) Host.f(m, "itmeNum");
		assertTrue(num.rund);
		Host.tap(num, "ok");
		Map<String, String> q = Host.sent("shop_buy.php");
		assertEquals("1", q.get("id"));
		assertEquals("1", q.get("num"));
		Host.toast("购买成功");
		assertEquals(280, RV.User.gem);
	}

	@Test
	public void shopRefusesGoodsAboveTheGems() throws Exception {
		Host.hub("商城");
		MBase m = (MBase) Host.f(IVal.scene, "win");
		// 5 gems is below that 20-gem price, so the picker must stay closed.
		RV.User.gem = 5;
		Host.tap(((IButton[]) Host.f(m, "buy"))[0]);
		Host.toast("钻石不足");
		assertFalse(((MBase) Host.f(m, "itmeNum")).rund);
	}

	// J33
	@Test
	public void paidRebateClaimsATierAndGoesToPay() throws Exception {
		// Tier 0 starts unclaimed (get [0,0]); the claim answer marks it 1 and returns two items.
		Host.user().put("activity", new JSONArray("[{id:1,cost:6,get:[0,0]}]"));
		Host.paid("act_pay.php", "{activity:[{id:1,cost:6,get:[1,0]}],item:[{id:1,num:5,type:0},{id:2,num:1,type:0}]}");
		assertTrue(page(0) instanceof AActivityA);
		press("button");
		Map<String, String> q = Host.sent("act_pay.php");
		assertEquals("1", q.get("id"));
		assertEquals("0", q.get("index"));
		Host.toast("领取成功");
		press("pay");
		assertTrue(IVal.scene instanceof SPay);
	}

	// J34
	@Test
	public void spendingRebateRefreshesThenClaimsThePickedTier() throws Exception {
		assertTrue(page(2) instanceof AActivityB);
		// Opening the spending rebate asks act_findpay first; check 1 then picks tier index 1 of
		// activity 3.
		Host.sent("act_findpay.php");
		Host.tap(((java.util.List<ICheck>) Host.f(s.page, "checks")).get(1));
		press("button");
		Map<String, String> q = Host.sent("act_pay.php");
		assertEquals("3", q.get("id"));
		assertEquals("1", q.get("index"));
	}

	// J40
	@Test
	public void textActivityIsShown() throws Exception {
		assertTrue(page(1) instanceof AActivityC);
		assertEquals("登录有礼", ((DActivityCof.actItem) Host.f(s.page, "act")).name);
	}

	// J38: a free draw spins to the server's cell; the next one waits for its cooldown.
	@Test
	public void lotterySpinsToThePrizeThenCoolsDown() throws Exception {
		page(3);
		press("button");
		Host.sent("act_laba.php");
		assertTrue(Host.until(() -> Host.seen("获得设计图纸 ×1"), 15000));
		// Cleared so the null check below sees only the second press, made during the cooldown.
		StubServer.requests.clear();
		press("button");
		Host.toast("抽奖时间还未到");
		assertNull(StubServer.last("/game/act_laba.php"));
	}

	@Test
	public void lotteryRefusesAFullBagAndAPaidDrawWithoutGems() throws Exception {
		page(3);
		// A bag at its limit is refused before any gem check; with room again, these draw counts
		// make the next draw a paid one that 5 gems can't cover.
		RV.User.itemMax = RV.User.item.size();
		press("button");
		Host.toast("背包已满");
		RV.User.itemMax = 50;
		RV.User.timesAction.laba = new int[] { 6, 0 };
		RV.User.gem = 5;
		press("button");
		Host.toast("钻石不足");
		assertNull(StubServer.last("/game/act_laba.php"));
	}

	// J39
	@Test
	public void restaurantGivesStaminaInItsHours() throws Exception {
		// hi 1 opens the claim; energy goes from 60 to 110, the 50 the toast names.
		Host.user().getJSONObject("timesAction").put("hi", 1);
		page(4);
		press("button");
		Host.sent("act_tl.php");
		Host.toast("成功领取50点体力");
		assertEquals(110, RV.User.energy);
	}

	// J30: a claimable card claims its gems; a card not owned goes to pay.
	@Test
	public void monthCardClaimsOrGoesToPay() throws Exception {
		// mCardL 1 makes the month card claimable; the mini card is not owned, so its button leads
		// to the pay scene.
		Host.user().put("mCardL", 1);
		Host.paid("act_month.php", "{gem:420,mCardL:2,mCardMinL:0,mCardAllL:0}");
		page(5);
		press("monthCardButton");
		assertEquals("1", Host.sent("act_month.php").get("type"));
		Host.toast("钻石领取成功");
		press("miniCardButton");
		assertTrue(IVal.scene instanceof SPay);
	}

	// J31, then the card already claimed today.
	@Test
	public void lifetimeCardClaimsOncePerDay() throws Exception {
		Host.paid("act_month.php", "{gem:420,mCardL:0,mCardMinL:0,mCardAllL:2}");
		// The lifetime card claims with type 3; the second press the same day is refused without a
		// request.
		Host.user().put("mCardAllL", 1);
		page(6);
		press("button");
		assertEquals("3", Host.sent("act_month.php").get("type"));
		Host.toast("钻石领取成功");
		StubServer.requests.clear();
		press("button");
		Host.toast("今日钻石已领取");
		assertNull(StubServer.last("/game/act_month.php"));
	}

	// J32
	@Test
	public void growthFundInvestsThenPaysARow() throws Exception {
		// 1000 gems and VIP 2 meet both conditions; level 5 then makes row 0 claimable.
		Host.user().put("gem", 1000).put("vipLevel", 2);
		page(7);
		press("buy");
		Host.sent("act_bank_open.php");
		Host.toast("投资成功");
		assertEquals(1, RV.User.openBank);
		RV.User.level = 5;
		Host.tap((IViewport) Host.f(s.page, "vm"), ((IButton[]) Host.f(s.page, "lqs"))[0]);
		assertEquals("0", Host.sent("act_bank.php").get("index"));
		Host.toast("领取成功");
	}

	@Test
	public void growthFundNeedsGemsVip2AndTheInvestment() throws Exception {
		// The checks come in turn: gems first, then VIP 2, then, for a row, whether the fund was
		// bought.
		page(7);
		press("buy");
		Host.toast("钻石不足");
		RV.User.gem = 1000;
		press("buy");
		Host.toast("投资需要VIP2");
		Host.tap((IViewport) Host.f(s.page, "vm"), ((IButton[]) Host.f(s.page, "lqs"))[0]);
		Host.toast("您还没有投资");
		assertNull(StubServer.last("/game/act_bank_open.php"));
		assertNull(StubServer.last("/game/act_bank.php"));
	}

	// J41's page form, ACode (the job test is HubTest.codeIsRedeemed): the code typed in the input dialog is redeemed; the tabs wait while the reward shows.
	@Test
	public void codeIsRedeemedAndTheRewardHoldsTheTabs() throws Exception {
		ACode c = (ACode) page(8);
		ISprite in = (ISprite) Host.f(c, "input");
		// input's position is relative to the page viewport, so s.vp's origin is added, plus 20 to
		// land inside the field.
		Host.tap(s.vp.x + in.x + 20, s.vp.y + in.y + 20);
		Host.type("MUSE2024");
		Host.frames(2);
		press("button");
		assertEquals("MUSE2024", Host.sent("act_code.php").get("code"));
		MBase get = Host.shown(c, "mGet");
		// While the reward shows, stop holds the tabs: tapping tab 7 leaves the same page, and one
		// frame after ok the hold is lifted.
		assertTrue(s.stop);
		Host.tap(s.tabVp, s.tabs.get(7));
		assertSame(c, s.page);
		Host.tap(get, "ok");
		Host.frame();
		assertFalse(s.stop);
	}
}
