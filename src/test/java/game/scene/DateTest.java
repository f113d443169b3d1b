package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import ex7xa.game.scene.SBase;
import game.mini_other.MDateDetail;
import game.mini_other.MDateRember;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DateTest {
	@Before
	public void world() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.created = true;
	}

	static JSONObject data() throws Exception {
		return StubServer.world.getJSONObject("api").getJSONObject("login.php").getJSONObject("data");
	}

	static void tap(Object o, String name) throws Exception {
		Host.tap((IButton) LoginTest.f(o, name));
	}

	/** Logs in and taps this hub button. */
	static SBase hub(String name) throws Exception {
		LoginTest.start();
		assertTrue(Host.until(() -> IVal.scene instanceof SMain, 20000));
		Host.tap(((SMain) IVal.scene).button(name));
		return (SBase) IVal.scene;
	}

	static MDateDetail place(SDate d, int i) {
		IButton b = d.button.get(i);
		Host.tap(d.vm.x + b.getX() + b.width() / 2, d.vm.y + b.getY() + b.height() / 2);
		return d.mDateDetail;
	}

	static MDateRember memories(SDate d) throws Exception {
		MDateDetail m = place(d, 0);
		tap(m, "rember");
		return (MDateRember) LoginTest.f(m, "mDateRember");
	}

	@SuppressWarnings("unchecked")
	static void bar(MDateRember r, int i) throws Exception {
		ISprite s = ((List<ISprite>) LoginTest.f(r, "buttons")).get(i);
		Host.tap(s.x + s.width / 2, s.y + s.height / 2);
	}

	/** Taps through the story, taking the first reply, until done holds. */
	static void play(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			if (RV.StoryCanvas.pChoice.isW) {
				Host.frames(25);
				Host.tap(RV.StoryCanvas.pChoice.bList.get(0));
			} else
				Host.tap(270, 300);
			Host.frames(3);
		}
	}

	// J12: a random ordinary episode of place 1; its first reply scores 300 (episode 1) or 240 (episode 2).
	@Test
	public void dateIsPlayedReportedAndReturns() throws Exception {
		tap(place((SDate) hub("约会"), 0), "go");
		assertTrue(Host.until(() -> IVal.scene instanceof SStory, 5000));
		assertTrue(Host.seen("toast: 已消耗1次约会次数"));
		assertEquals(2, RV.User.dateTimes);
		SStory st = (SStory) IVal.scene;
		play(() -> st.mWinGoodwill.rund);
		Map<String, String> p = StubServer.last("/game/date_complete.php");
		assertEquals("1", p.get("findex"));
		assertTrue(Integer.parseInt(p.get("id")) < 110);
		assertEquals(st.data.typeId == 1 ? "300" : "240", p.get("score"));
		assertEquals(3, RV.User.findDate(1, 1).mids.length);
		tap(st.mWinGoodwill, "ok");
		assertTrue(IVal.scene instanceof SDate);
		assertFalse(RV.isDate);
	}

	// J12: an extra date costs (0+1)²×100 gems.
	@Test
	public void extraDateIsBought() throws Exception {
		SDate d = (SDate) hub("约会");
		Host.tap(d.add);
		tap(d.messageBox, "ok");
		assertTrue(Host.until(() -> Host.seen("toast: 兑换成功"), 5000));
		assertEquals("3", StubServer.last("/game/act_exchange.php").get("type"));
		assertEquals(4, RV.User.dateTimes);
	}

	// J13: at VIP9 a collected episode is replayed; the end goes straight back, nothing reported.
	@Test
	public void memoryIsReplayedAtVip9() throws Exception {
		JSONArray v = data().getJSONArray("vips");
		for (int i = 4; i < 10; i++)
			v.put(v.get(3));
		data().getJSONObject("user").put("vipLevel", 9);
		bar(memories((SDate) hub("约会")), 0);
		assertTrue(IVal.scene instanceof SStory && RV.isRember);
		play(() -> IVal.scene instanceof SDate);
		assertTrue(IVal.scene instanceof SDate);
		assertFalse(RV.isDate || RV.isRember);
		assertNull(StubServer.last("/game/date_complete.php"));
		assertEquals(3, RV.User.dateTimes);
	}

	@Test
	public void dateScreensRefuse() throws Exception {
		data().getJSONArray("dateB").getJSONArray(0).put(1, 10086);
		SDate d = (SDate) hub("约会");
		place(d, 1);
		assertTrue(Host.seen("toast: 该地点暂未开放"));
		place(d, 2);
		assertTrue(Host.seen("toast: 好感度达到3级开放此地点"));
		assertFalse(d.mDateDetail.rund);
		RV.User.dateTimes = 0;
		MDateDetail m = place(d, 0);
		tap(m, "go");
		assertTrue(Host.seen("toast: 约会次数不足"));
		tap(m, "rember");
		MDateRember r = (MDateRember) LoginTest.f(m, "mDateRember");
		bar(r, 0);
		assertTrue(Host.seen("toast: VIP9开启约会回忆功能"));
		bar(r, 2);
		assertTrue(Host.seen("toast: 还未收藏该约会"));
		bar(r, 9);
		assertTrue(Host.seen("toast: 收集所有约会剧情后即可开启特典约会"));
		tap(r, "close");
		tap(m, "close");
		RV.User.gem = 99;
		Host.tap(d.add);
		tap(d.messageBox, "ok");
		assertTrue(Host.until(() -> Host.seen("toast: 钻石不足"), 2000));
		assertNull(StubServer.last("/game/date_go.php"));
		assertNull(StubServer.last("/game/act_exchange.php"));
		assertTrue(IVal.scene == d);
	}

	// J14: star 1 at goodwill 1; the first reply scores 200; the result returns to SHi, whose close goes to the hub.
	@Test
	public void greetingIsPlayedAndReported() throws Exception {
		SHi h = (SHi) hub("问好");
		Host.tap(h.go[0]);
		assertTrue(Host.until(() -> IVal.scene instanceof SSMS, 5000));
		assertEquals("1", StubServer.last("/game/hi_go.php").get("choice"));
		assertEquals(1, RV.User.hi);
		SSMS s = (SSMS) IVal.scene;
		assertTrue(Host.until(() -> !s.choice.IsFinish(), 10000));
		Host.frames(25);
		Host.tap(s.choice.bList.get(0));
		assertTrue(Host.until(() -> s.mWinGoodwill.rund, 10000));
		Map<String, String> p = StubServer.last("/game/hi_complete.php");
		assertEquals("1", p.get("choice"));
		assertEquals("200", p.get("score"));
		tap(s.mWinGoodwill, "ok");
		assertTrue(IVal.scene instanceof SHi);
		assertFalse(RV.isHi);
		Host.tap(((SHi) IVal.scene).close);
		assertTrue(IVal.scene instanceof SMain);
	}

	// J15: the watch (type 2) for star 2.
	@Test
	public void giftIsGiven() throws Exception {
		SHi h = (SHi) hub("问好");
		Host.tap(h.get[1]);
		Host.tap(((IButton[]) LoginTest.f(h.mHiGet, "buttons"))[2]);
		assertTrue(Host.until(() -> Host.seen("toast: 礼物赠送成功啦"), 5000));
		Map<String, String> p = StubServer.last("/game/hi_buy.php");
		assertEquals("2", p.get("choice"));
		assertEquals("2", p.get("type"));
		assertEquals(200, RV.User.gem);
	}
}
