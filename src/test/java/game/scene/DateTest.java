/*
 * Drives the date and greeting screens under Robolectric. Each test builds a world with Host, may
 * edit the stub's login or answer JSON first, opens a hub screen with Host.hub, and taps through
 * its windows. It then checks the toasts, the RV state and the parameters of the last request the
 * stub received. The static helpers chain: place opens a place's detail window, memories opens
 * that window's memory list, and bar taps one of its rows.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import game.data.DMFrame;
import game.mini_other.MDateDetail;
import game.mini_other.MDateRember;
import game.mini_other.MWinGoodwill;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DateTest {
	@Before
	public void world() throws Exception {
		Host.world();
	}

	/**
	 * Returns the detail window even when the tap is refused, so a caller can check that it stayed
	 * closed, as dateScreensRefuse does.
	 */
	static MDateDetail place(SDate d, int i) {
		Host.tap(d.vm, d.button.get(i));
		return d.mDateDetail;
	}

	static MDateRember memories(SDate d) throws Exception {
		MDateDetail m = place(d, 0);
		Host.tap(m, "rember");
		// The memory window is a private field, read by reflection through Host.f.
		return (MDateRember) Host.f(m, "mDateRember");
	}

	@SuppressWarnings("unchecked")
	static void bar(MDateRember r, int i) throws Exception {
		Host.tap(((List<ISprite>) Host.f(r, "buttons")).get(i));
	}

	// J12: a random ordinary episode of place 1; its first reply scores 300 (episode 1) or 240 (episode 2). Back stays hidden in a date.
	// The answer raises goodwill to level 2 with 7 points: the bar starts short of level 1's 100 and ends at level 2 with 7.
	@Test
	public void dateIsPlayedReportedAndReturns() throws Exception {
		// Set before go is tapped, because the stub returns it to the report sent at the story's
		// end.
		Host.answer("date_complete.php").put("goodwill", new JSONArray("[2,1,1,1]")).put("gExpNow", new JSONArray("[7,0,0,0]"));
		Host.tap(place((SDate) Host.hub("约会"), 0), "go");
		assertTrue(Host.until(() -> IVal.scene instanceof SStory, 5000));
		assertTrue(Host.seen("toast: 已消耗1次约会次数"));
		// The world starts with 3 dates, as memoryIsReplayedAtVip9 confirms, so the one spent
		// leaves 2.
		assertEquals(2, RV.User.dateTimes);
		SStory st = (SStory) IVal.scene;
		assertTrue(Host.until(() -> RV.StoryCanvas.message.talkBack.visible, 5000));
		Host.frame();
		assertFalse(st.goBack.getSprite().visible);
		Host.play(() -> st.mWinGoodwill.rund);
		MWinGoodwill w = st.mWinGoodwill;
		assertEquals(1, (int) Host.f(w, "rlv"));
		// The bar starts radd below its end. With radd 10 it starts at 100 + 7 - 10 = 97, and
		// adding 10 crosses level 1's 100 and leaves 7 at level 2.
		assertEquals(100 + 7 - (int) Host.f(w, "radd"), (int) Host.f(w, "rnow"));
		// index turning 1 marks the end of the bar's run; up to 20 s are allowed.
		assertTrue(Host.until(() -> (int) Host.f(w, "index") == 1, 20000));
		assertEquals(2, (int) Host.f(w, "rlv"));
		assertEquals(7, (int) Host.f(w, "rnow"));
		Map<String, String> p = StubServer.last("/game/date_complete.php");
		assertEquals("1", p.get("findex"));
		assertTrue(Integer.parseInt(p.get("id")) < 110);
		// The episode is random, so the expected score follows its typeId.
		assertEquals(st.data.typeId == 1 ? "300" : "240", p.get("score"));
		assertEquals(3, RV.User.findDate(1, 1).mids.length);
		Host.tap(st.mWinGoodwill, "ok");
		assertTrue(IVal.scene instanceof SDate);
		assertFalse(RV.isDate);
	}

	// J12 branch: an extra date costs (0+1)²×100 gems.
	@Test
	public void extraDateIsBought() throws Exception {
		SDate d = (SDate) Host.hub("约会");
		Host.tap(d.add);
		Host.tap(d.messageBox, "ok");
		Host.shows("toast: 兑换成功");
		assertEquals("3", StubServer.last("/game/act_exchange.php").get("type"));
		assertEquals(4, RV.User.dateTimes);
	}

	// J13: at VIP9 a collected episode is replayed; the end goes straight back, nothing reported.
	@Test
	public void memoryIsReplayedAtVip9() throws Exception {
		JSONArray v = Host.answer("login.php").getJSONArray("vips");
		// Appends six copies of the entry at index 3, one for each i from 4 to 9, so that a lookup
		// for VIP level 9 finds an entry.
		for (int i = 4; i < 10; i++)
			v.put(v.get(3));
		Host.answer("login.php").getJSONObject("user").put("vipLevel", 9);
		bar(memories((SDate) Host.hub("约会")), 0);
		assertTrue(IVal.scene instanceof SStory && RV.isRember);
		// A replay ends straight back at SDate, without a goodwill window or a report.
		Host.play(() -> IVal.scene instanceof SDate);
		assertTrue(IVal.scene instanceof SDate);
		assertFalse(RV.isDate || RV.isRember);
		assertNull(StubServer.last("/game/date_complete.php"));
		// Still 3, because a replay spends no date.
		assertEquals(3, RV.User.dateTimes);
	}

	@Test
	public void dateScreensRefuse() throws Exception {
		Host.answer("login.php").getJSONArray("dateB").getJSONArray(0).put(1, 10086);
		SDate d = (SDate) Host.hub("约会");
		place(d, 1);
		assertTrue(Host.seen("toast: 该地点暂未开放"));
		place(d, 2);
		assertTrue(Host.seen("toast: 好感度达到3级开放此地点"));
		// Neither refused place opened its detail window.
		assertFalse(d.mDateDetail.rund);
		// With no dates left, go on place 0 must be refused.
		RV.User.dateTimes = 0;
		// a gem (d) among the place's rewards shows as one
		((DMFrame.Chap) d.button.get(0).tag).list.get(0).item = "d1:1";
		MDateDetail m = place(d, 0);
		// After its item string is set to a gem, the first reward is shown as type 2.
		assertEquals(2, (int) Host.f(((List<?>) Host.f(m, "items")).get(0), "type"));
		Host.tap(m, "go");
		assertTrue(Host.seen("toast: 约会次数不足"));
		Host.tap(m, "rember");
		MDateRember r = (MDateRember) Host.f(m, "mDateRember");
		bar(r, 0);
		assertTrue(Host.seen("toast: VIP9开启约会回忆功能"));
		bar(r, 2);
		assertTrue(Host.seen("toast: 还未收藏该约会"));
		// Row 9 is the special date, locked until every episode is collected.
		bar(r, 9);
		assertTrue(Host.seen("toast: 收集所有约会剧情后即可开启特典约会"));
		Host.tap(r, "close");
		Host.tap(m, "close");
		// 99 is one short of the 100 gems the first extra date costs, so the exchange is refused.
		RV.User.gem = 99;
		Host.tap(d.add);
		Host.tap(d.messageBox, "ok");
		Host.shows("toast: 钻石不足");
		// Neither the refused go nor the refused exchange reached the stub, and the scene stayed
		// the same.
		assertNull(StubServer.last("/game/date_go.php"));
		assertNull(StubServer.last("/game/act_exchange.php"));
		assertTrue(IVal.scene == d);
	}

	// J14: star 1 at goodwill 1; the first reply scores 200; the result returns to SHi, whose close goes to the hub.
	@Test
	public void greetingIsPlayedAndReported() throws Exception {
		SHi h = (SHi) Host.hub("问好");
		// The first star's go sends choice 1.
		Host.tap(h.go[0]);
		assertTrue(Host.until(() -> IVal.scene instanceof SSMS, 5000));
		assertEquals("1", StubServer.last("/game/hi_go.php").get("choice"));
		assertEquals(1, RV.User.hi);
		SSMS s = (SSMS) IVal.scene;
		// Waits until the replies are up, then 25 more frames before the first reply is tapped.
		assertTrue(Host.until(() -> !s.choice.IsFinish(), 10000));
		Host.frames(25);
		Host.tap(s.choice.bList.get(0));
		assertTrue(Host.until(() -> s.mWinGoodwill.rund, 10000));
		Map<String, String> p = StubServer.last("/game/hi_complete.php");
		assertEquals("1", p.get("choice"));
		assertEquals("200", p.get("score"));
		Host.tap(s.mWinGoodwill, "ok");
		assertTrue(IVal.scene instanceof SHi);
		// Closing the result clears the greeting flag and returns to SHi.
		assertFalse(RV.isHi);
		Host.tap(((SHi) IVal.scene).close);
		assertTrue(IVal.scene instanceof SMain);
	}

	// J15: the watch (type 2) for star 2.
	@Test
	public void giftIsGiven() throws Exception {
		SHi h = (SHi) Host.hub("问好");
		Host.tap(h.get[1]);
		// Button 2 of the gift window is the watch, type 2, sent with star 2 as its choice.
		Host.tap(((IButton[]) Host.f(h.mHiGet, "buttons"))[2]);
		Host.shows("toast: 礼物赠送成功啦");
		Map<String, String> p = StubServer.last("/game/hi_buy.php");
		assertEquals("2", p.get("choice"));
		assertEquals("2", p.get("type"));
		assertEquals(200, RV.User.gem);
	}
}
