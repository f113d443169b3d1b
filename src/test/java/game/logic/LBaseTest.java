package game.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import game.data.DJo;
import game.data.DServer;
import game.root.RV;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LBaseTest {
	static DServer boot() throws Exception {
		Host.boot();
		StubServer.reset();
		RV.save.oneID = "qihu20001";
		RV.sdkToken = "stub_access_token";
		DServer s = new DServer(StubServer.world.getJSONObject("cof").getJSONObject("server.php").getJSONArray("server").getJSONObject(1));
		RV.baseUrl = s.url;
		return s;
	}

	// Login answers 201 until the character is created, then loads the config, the user and the lists.
	@Test
	public void loginAfterCreateLoadsEverything() throws Exception {
		DServer s = boot();
		assertEquals(201, LBase.Login(s).code);
		assertSame(s, RV.selectServer);
		assertEquals(1, LBase.Create("小雨", 2).code);
		assertEquals("小雨", StubServer.last("/game/create_user.php").get("name"));
		assertEquals("2", StubServer.last("/game/create_user.php").get("choice"));
		assertEquals(1, LBase.Login(s).code);
		assertEquals("qihu20001", StubServer.last("/game/login.php").get("oneid"));
		assertEquals("stub_game_token", RV.token);
		assertEquals(1700000000L, RV.time);
		assertEquals("小雨", RV.User.name);
		assertEquals(10001, RV.User.uid);
		assertNotNull(RV.Frame);
		assertEquals(31, RV.sgin.size());
		assertEquals(16, RV.lbs.size());
		assertEquals(7, RV.seven.size());
		assertEquals("1", RV.face.get("尼坤"));
		assertEquals(1, RV.letters.size());
		assertEquals(1, RV.tvs.size());
	}

	// No answer still gives a DJo, so the caller can toast its msg.
	@Test
	public void loginWithoutServerAnswersFailure() throws Exception {
		DServer s = boot();
		RV.baseUrl = "http://127.0.0.1:1/";
		DJo st = LBase.Login(s);
		assertEquals(-1, st.code);
		assertNotNull(st.msg);
	}
}
