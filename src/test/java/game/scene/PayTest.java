package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import cedong.time.games.muse.Host;
import game.activity.AActivityA;
import game.activity.AActivityB;
import game.activity.AActivityC;
import game.activity.ABase;
import game.activity.ACode;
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
	SActivity s;

	@Before
	public void world() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.created = true;
	}

	static Object f(Object o, String name) throws Exception {
		return LoginTest.f(o, name);
	}

	static JSONObject user() throws Exception {
		return MissionsTest.user();
	}

	/** Logs in and taps the hub button with this label. */
	static void hub(String name) throws Exception {
		LoginTest.start();
		assertTrue(Host.until(() -> IVal.scene instanceof SMain, 20000));
		for (IButton b : ((SMain) IVal.scene).buttons)
			if (name.equals(b.tag)) {
				Host.tap(b);
				return;
			}
	}

	static void tap(IViewport vp, IButton b) {
		Host.tap(vp.x + vp.ox + b.getX() + b.width() / 2, vp.y + vp.oy + b.getY() + b.height() / 2);
	}

	static Map<String, String> sent(String php) {
		assertTrue(php, Host.until(() -> StubServer.last("/game/" + php) != null, 5000));
		return StubServer.last("/game/" + php);
	}

	static void toast(String text) {
		assertTrue(text, Host.until(() -> Host.seen(text), 5000));
	}

	/** The events scene at tab i, the tab row dragged so that tab shows. */
	ABase page(int i) throws Exception {
		if (s == null)
			hub("活动");
		s = (SActivity) IVal.scene;
		s.tabVp.ox = Math.min(0, 540 - (i * 125 + 130));
		tap(s.tabVp, s.tabs.get(i));
		return s.page;
	}

	void press(String button) throws Exception {
		tap(s.vp, (IButton) f(s.page, button));
	}

	// J27: the 360 stand-in answers unpaid; a paid answer (given by the test) is looked up after 5 s.
	@Test
	public void payGoesTo360AndAPaidAnswerIsLookedUp() throws Exception {
		hub("充值");
		SPay p = (SPay) IVal.scene;
		tap(p.vp, p.goods[0]);
		toast("支付结果：1，未支付");
		assertNull(StubServer.last("/game/pay_find.php"));
		((IDispatcherCallback) f(new LPay(Host.act), "mPayCallback")).onFinished("{\"error_code\":0,\"error_msg\":\"\"}");
		assertTrue(Host.until(() -> Host.seen("充值成功"), 10000));
		assertEquals(360, RV.User.gem);
		Host.frame();
		assertFalse(RV.isPay);
	}

	// J27: the refresh at the top right asks for the orders not yet counted.
	@Test
	public void refreshFindsThePayment() throws Exception {
		hub("充值");
		RV.save.findPay = true;
		Host.tap(((SPay) IVal.scene).refresh);
		sent("pay_find.php");
		toast("充值成功");
		assertFalse(RV.save.findPay);
		assertEquals(1, RV.User.vipLevel);
	}

	// J25
	@Test
	public void shopCardDrawShowsTheCard() throws Exception {
		hub("商城");
		MBase m = (MBase) f(IVal.scene, "win");
		Host.tap((IButton) f(m, "money"));
		assertEquals("1", sent("shop_card.php").get("type"));
		MBase get = (MBase) f(m, "get");
		assertTrue(Host.until(() -> get.rund, 5000));
		assertEquals(4000, RV.User.money);
	}

	// J26
	@Test
	public void shopBuysTheAmountPicked() throws Exception {
		hub("商城");
		MBase m = (MBase) f(IVal.scene, "win");
		Host.tap(((IButton[]) f(m, "buy"))[0]);
		MBase num = (MBase) f(m, "itmeNum");
		assertTrue(num.rund);
		Host.tap((IButton) f(num, "ok"));
		Map<String, String> q = sent("shop_buy.php");
		assertEquals("1", q.get("id"));
		assertEquals("1", q.get("num"));
		toast("购买成功");
		assertEquals(280, RV.User.gem);
	}

	@Test
	public void shopRefusesGoodsAboveTheGems() throws Exception {
		hub("商城");
		MBase m = (MBase) f(IVal.scene, "win");
		RV.User.gem = 5;
		Host.tap(((IButton[]) f(m, "buy"))[0]);
		toast("钻石不足");
		assertFalse(((MBase) f(m, "itmeNum")).rund);
	}

	// J33
	@Test
	public void paidRebateClaimsATierAndGoesToPay() throws Exception {
		assertTrue(page(0) instanceof AActivityA);
		press("button");
		Map<String, String> q = sent("act_pay.php");
		assertEquals("1", q.get("id"));
		assertEquals("0", q.get("index"));
		toast("领取成功");
		press("pay");
		assertTrue(IVal.scene instanceof SPay);
	}

	// J34
	@Test
	public void spendingRebateRefreshesThenClaimsThePickedTier() throws Exception {
		assertTrue(page(2) instanceof AActivityB);
		sent("act_findpay.php");
		Host.tap(((java.util.List<ICheck>) f(s.page, "checks")).get(1));
		press("button");
		Map<String, String> q = sent("act_pay.php");
		assertEquals("3", q.get("id"));
		assertEquals("1", q.get("index"));
	}

	// J40
	@Test
	public void textActivityIsShown() throws Exception {
		assertTrue(page(1) instanceof AActivityC);
		assertEquals(1, s.index);
	}

	// J38: a free draw spins to the server's cell; the next one waits for its cooldown.
	@Test
	public void lotterySpinsToThePrizeThenCoolsDown() throws Exception {
		page(3);
		press("button");
		sent("act_laba.php");
		assertTrue(Host.until(() -> Host.seen("获得设计图纸 ×1"), 15000));
		StubServer.requests.clear();
		press("button");
		toast("抽奖时间还未到");
		assertNull(StubServer.last("/game/act_laba.php"));
	}

	@Test
	public void lotteryRefusesAFullBagAndAPaidDrawWithoutGems() throws Exception {
		page(3);
		RV.User.itemMax = RV.User.item.size();
		press("button");
		toast("背包已满");
		RV.User.itemMax = 50;
		RV.User.timesAction.laba = new int[] { 6, 0 };
		RV.User.gem = 5;
		press("button");
		toast("钻石不足");
		assertNull(StubServer.last("/game/act_laba.php"));
	}

	// J39
	@Test
	public void restaurantGivesStaminaInItsHours() throws Exception {
		user().getJSONObject("timesAction").put("hi", 1);
		page(4);
		press("button");
		sent("act_tl.php");
		toast("成功领取50点体力");
		assertEquals(110, RV.User.energy);
	}

	// J30: a claimable card claims its gems; a card not owned goes to pay.
	@Test
	public void monthCardClaimsOrGoesToPay() throws Exception {
		user().put("mCardL", 1);
		page(5);
		press("monthCardButton");
		assertEquals("1", sent("act_month.php").get("type"));
		toast("钻石领取成功");
		press("miniCardButton");
		assertTrue(IVal.scene instanceof SPay);
	}

	// J31, then the card already claimed today.
	@Test
	public void lifetimeCardClaimsOncePerDay() throws Exception {
		StubServer.world.getJSONObject("api").getJSONObject("act_month.php").getJSONObject("data").put("mCardAllL", 2);
		user().put("mCardAllL", 1);
		page(6);
		press("button");
		assertEquals("3", sent("act_month.php").get("type"));
		toast("钻石领取成功");
		StubServer.requests.clear();
		press("button");
		toast("今日钻石已领取");
		assertNull(StubServer.last("/game/act_month.php"));
	}

	// J32
	@Test
	public void growthFundInvestsThenPaysARow() throws Exception {
		user().put("gem", 1000).put("vipLevel", 2);
		page(7);
		press("buy");
		sent("act_bank_open.php");
		toast("投资成功");
		assertEquals(1, RV.User.openBank);
		RV.User.level = 5;
		tap((IViewport) f(s.page, "vm"), ((IButton[]) f(s.page, "lqs"))[0]);
		assertEquals("0", sent("act_bank.php").get("index"));
		toast("领取成功");
	}

	@Test
	public void growthFundNeedsGemsVip2AndTheInvestment() throws Exception {
		page(7);
		press("buy");
		toast("钻石不足");
		RV.User.gem = 1000;
		press("buy");
		toast("投资需要VIP2");
		tap((IViewport) f(s.page, "vm"), ((IButton[]) f(s.page, "lqs"))[0]);
		toast("您还没有投资");
		assertNull(StubServer.last("/game/act_bank_open.php"));
		assertNull(StubServer.last("/game/act_bank.php"));
	}

	// J41 (ACode): the code typed in the input dialog is redeemed; the tabs wait while the reward shows.
	@Test
	public void codeIsRedeemedAndTheRewardHoldsTheTabs() throws Exception {
		ACode c = (ACode) page(8);
		ISprite in = (ISprite) f(c, "input");
		Host.tap(s.vp.x + in.x + 20, s.vp.y + in.y + 20);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("MUSE2024");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.frames(2);
		press("button");
		assertEquals("MUSE2024", sent("act_code.php").get("code"));
		MBase get = (MBase) f(c, "mGet");
		assertTrue(Host.until(() -> get.rund, 5000));
		assertTrue(s.stop);
		tap(s.tabVp, s.tabs.get(7));
		assertSame(c, s.page);
		Host.tap((IButton) f(get, "ok"));
		Host.frame();
		assertFalse(s.stop);
	}
}
