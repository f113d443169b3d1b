package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cedong.time.games.muse.Host;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void world() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	static JSONObject cof() throws Exception {
		return StubServer.world.getJSONObject("cof").getJSONObject("server.php");
	}

	// J1; J7: a tutorial step pending at login (20) shows over the hub, the login screen gone.
	@Test
	public void loginGoesToTheHub() throws Exception {
		StubServer.created = true;
		SLogin s = Host.login();
		RV.save.teachIndex[0] = 20;
		Host.tap(s.mNotice, "ok");
		Host.tap(s, "Login");
		assertTrue(Host.until(() -> Host.f(RV.teach, "dotitem") != null, 20000));
		assertTrue(IVal.scene instanceof SMain);
		assertTrue(((ISprite) Host.f(s, "back_login")).getBitmap().isRecycled());
		Host.tap(((SMain) IVal.scene).button("七日"));
		assertEquals(21, RV.save.teachIndex[0]);
		Map<String, String> p = StubServer.last("/game/login.php");
		assertEquals("qihu20001", p.get("oneid"));
		assertEquals("1", p.get("sid"));
		assertEquals(1, RV.save.server_index);
	}

	// J2: the notice opens by itself and blocks Start until closed.
	@Test
	public void noticeBlocksStartUntilClosed() throws Exception {
		SLogin s = Host.login();
		assertTrue(s.mNotice.rund);
		Host.tap(s.Login);
		Host.frames(5);
		assertNull(StubServer.last("/user/me.json"));
		Host.tap(s.mNotice, "close");
		assertFalse(s.mNotice.rund);
	}

	// J3
	@Test
	public void updateDownloadsCheckedFilesAndReloadsTheIndex() throws Exception {
		cof().put("ver_res", 2);
		SLogin s = Host.start();
		assertTrue(s.messageBox.rund);
		Host.tap(s.messageBox, "ok");
		Host.frame();
		assertTrue(Host.until(() -> !s.isupdate, 30000));
		assertEquals(2, RV.fileList.var);
		assertEquals("1", StubServer.last("/cof/update.php").get("ver"));
		assertTrue(new File(RV.SDPath + "update/update_1.r").exists());
	}

	@Test
	public void updateWithBadMd5IsRefused() throws Exception {
		StubServer.world.getJSONObject("cof").put("update.php", StubServer.update().put("map_md5", "0"));
		cof().put("ver_res", 2);
		SLogin s = Host.start();
		Host.tap(s.messageBox, "ok");
		Host.frame();
		assertTrue(Host.until(() -> !s.isupdate && Host.seen("toast: _(:з」∠文件损坏"), 30000));
		assertEquals(1, RV.fileList.var);
	}

	@Test
	public void newerAppVersionAsksForTheAppUpdate() throws Exception {
		cof().put("ver_code", 99);
		Host.start();
		Host.shows("发现新版本");
		assertNull(StubServer.last("/user/me.json"));
	}

	// J1 error: the other server, picked from the list, is in maintenance.
	@Test
	public void serverInMaintenanceIsRefused() throws Exception {
		SLogin s = Host.login();
		Host.tap(s.mNotice, "close");
		Host.tap(s.servelist);
		Host.frames(25);
		Host.tap((IViewport) Host.f(s.mSelectServer, "viewport"), ((IButton[]) Host.f(s.mSelectServer, "buttons"))[0]);
		Host.frames(25);
		assertEquals(2, s.select_server.id);
		Host.tap(s.Login);
		Host.shows("服务器维护中");
		assertNull(StubServer.last("/user/me.json"));
	}

	// A config with no servers: the login screen shows, and Start says the list failed.
	@Test
	public void emptyServerListIsRefusedAtStart() throws Exception {
		cof().put("server", new JSONArray());
		SLogin s = Host.login();
		Host.tap(s.Login);
		Host.toast("服务器列表获取失败");
		assertNull(StubServer.last("/user/me.json"));
	}

	// A start after logging in on the server with id 4, the third in the list: the last-login bar shows and picks it.
	@Test
	public void lastLoginBarShowsTheSavedServer() throws Exception {
		cof().getJSONArray("server").put(new JSONObject("{id:4,name:'四服',url:'http://127.0.0.1:18080/game/',type:1,debug:false}"));
		RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).edit().putInt("server_index", 4).commit();
		SLogin s = Host.login();
		assertEquals(4, s.select_server.id);
		Host.tap(s.mNotice, "close");
		Host.tap(s.servelist);
		Host.frames(25);
		Host.tap((IViewport) Host.f(s.mSelectServer, "fixedViewport"), (IButton) Host.f(s.mSelectServer, "lastLogin"));
		Host.frames(25);
		assertEquals(4, s.select_server.id);
		assertEquals(4, RV.save.server_index);
	}

	// A new player: 201 at login, SNewGame, then the login after creating loads everything, and the first story (no Back, no speed-up) ends in the hub.
	@Test
	public void newPlayerCreatesACharacterAndPlaysTheFirstStoryToTheHub() throws Exception {
		SLogin s = Host.start();
		assertTrue(Host.until(() -> IVal.scene instanceof SNewGame, 20000));
		SNewGame g = (SNewGame) IVal.scene;
		Host.tap(g.create);
		Host.toast("请先输入名字");
		Host.tap(g.stars.get(1));
		Host.tap(g.input.x + 20, g.input.y + 20);
		Host.type("小明");
		Host.frame();
		Host.tap(g.create);
		assertTrue(Host.until(() -> IVal.scene instanceof SStory, 20000));
		Map<String, String> p = StubServer.last("/game/create_user.php");
		assertEquals("小明", p.get("name"));
		assertEquals("2", p.get("choice"));
		assertTrue(RV.isFMission);
		assertTrue(Host.until(() -> RV.StoryCanvas.message.talkBack.visible, 5000));
		Host.frame();
		assertFalse(((SStory) IVal.scene).goBack.getSprite().visible);
		assertFalse(((SStory) IVal.scene).skip.getSprite().visible);
		assertSame(s.select_server, RV.selectServer);
		assertEquals("stub_game_token", RV.token);
		// The clock ticks each second from the server's time.
		assertTrue(RV.time >= 1700000000L && RV.time < 1700000000L + 60);
		assertEquals(Host.user().getString("name"), RV.User.name);
		assertEquals(10001, RV.User.uid);
		assertEquals(31, RV.sgin.size());
		assertEquals(16, RV.lbs.size());
		assertEquals(7, RV.seven.size());
		assertEquals("1", RV.face.get("尼坤"));
		assertEquals(1, RV.letters.size());
		assertEquals(1, RV.tvs.size());
		// Taps through the messages, taking the first of any choice.
		for (int i = 0; i < 300 && !(IVal.scene instanceof SMain); i++) {
			Host.tap(270, 392);
			Host.frames(3);
		}
		assertTrue(IVal.scene instanceof SMain);
		assertFalse(RV.isFMission);
	}
}
