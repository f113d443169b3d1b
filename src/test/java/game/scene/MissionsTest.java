package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import game.mini_other.MMissionData;
import game.root.MBase;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest {
	SMisSelect sel;
	MMissionData md;

	@Before
	public void world() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.created = true;
		// A player strong enough to win the chapter's battle in one turn.
		user().put("pow", new JSONArray("[600,300,400,100,150,100]"));
	}

	static JSONObject user() throws Exception {
		return StubServer.world.getJSONObject("api").getJSONObject("login.php").getJSONObject("data").getJSONObject("user");
	}

	static IButton btn(Object o, String name) throws Exception {
		return (IButton) LoginTest.f(o, name);
	}

	/** Logs in and opens the chapter from the hub. */
	void open() throws Exception {
		LoginTest.start();
		assertTrue(Host.until(() -> IVal.scene instanceof SMain, 20000));
		for (IButton b : ((SMain) IVal.scene).buttons)
			if ("关卡".equals(b.tag))
				Host.tap(b);
		sel = (SMisSelect) IVal.scene;
		md = sel.missionData;
	}

	void stage(int i) {
		IButton b = sel.go[i];
		Host.tap(sel.vm.x + b.getX() + b.width() / 2, sel.vm.y + b.getY() + b.height() / 2);
	}

	Map<String, String> complete() {
		assertTrue(Host.until(() -> StubServer.last("/game/mission_complete.php") != null, 10000));
		return StubServer.last("/game/mission_complete.php");
	}

	void okToChapter(MBase win) throws Exception {
		assertTrue(Host.until(() -> win.rund, 10000));
		Host.tap(btn(win, "ok"));
		assertTrue(IVal.scene instanceof SMisSelect);
	}

	// J8: an SMS stage; the first reply scores 200, two stars.
	@Test
	public void smsStageScoresTheReplyAndWins() throws Exception {
		open();
		stage(0);
		Host.tap(btn(md, "ingo"));
		SSMS s = (SSMS) IVal.scene;
		assertEquals(1, RV.goChapIndex);
		assertTrue(Host.until(() -> !s.choice.IsFinish(), 10000));
		Host.frames(25);
		Host.tap(s.choice.bList.get(0));
		Map<String, String> p = complete();
		assertEquals("11", p.get("id"));
		assertEquals("0", p.get("type"));
		assertEquals("2", p.get("score"));
		okToChapter(s.mWin);
	}

	// J8: a battle stage (opened by a star on the stage before), switched to auto; a first-turn win has three stars.
	@Test
	public void battleStageWinsWithThreeStars() throws Exception {
		user().getJSONArray("mission1").getJSONObject(0).getJSONArray("data").getJSONObject(1).put("s", 1);
		open();
		stage(2);
		Host.tap(btn(md, "ingo"));
		SBattle b = (SBattle) IVal.scene;
		RV.save.battleAuto = 0;
		Host.tap(b.auto);
		assertEquals(1, RV.save.battleAuto);
		Map<String, String> p = complete();
		assertEquals("13", p.get("id"));
		assertEquals("3", p.get("score"));
		okToChapter(b.mWin);
	}

	// J9
	@Test
	public void sweepOfAThreeStarStageShowsTheReward() throws Exception {
		open();
		stage(0);
		Host.tap(btn(md, "go"));
		Map<String, String> p = complete();
		assertEquals("1", p.get("type"));
		assertEquals("3", p.get("score"));
		MBase get = (MBase) LoginTest.f(md, "mGet");
		assertTrue(Host.until(() -> get.rund, 5000));
	}

	// J10: the story's first choice scores 300, three stars.
	@Test
	public void storyStageIsPlayedToTheWin() throws Exception {
		open();
		stage(1);
		Host.tap(btn(md, "ingo"));
		SStory st = (SStory) IVal.scene;
		for (int i = 0; i < 300 && !st.mWin.rund; i++) {
			if (RV.StoryCanvas.pChoice.isW) {
				Host.frames(25);
				Host.tap(RV.StoryCanvas.pChoice.bList.get(0));
			} else
				Host.tap(270, 300);
			Host.frames(3);
		}
		Map<String, String> p = complete();
		assertEquals("12", p.get("id"));
		assertEquals("3", p.get("score"));
		okToChapter(st.mWin);
	}

	@Test
	public void missionDataRefusesStarts() throws Exception {
		open();
		stage(2);
		assertTrue(Host.seen("toast: 通关上一关卡后开启"));
		stage(1);
		Host.tap(btn(md, "go"));
		assertTrue(Host.seen("toast: 只有三星通过才能进行快速通关"));
		RV.User.energy = 0;
		Host.tap(btn(md, "ingo"));
		assertTrue(Host.seen("toast: 体力不足"));
		RV.User.energy = 60;
		RV.Frame.findData(12).timesNow = 0;
		Host.tap(btn(md, "ingo"));
		assertTrue(Host.seen("toast: 挑战次数不足"));
		RV.User.itemMax = RV.User.item.size();
		Host.tap(btn(md, "ingo"));
		assertTrue(Host.seen("toast: 背包里东西太多了"));
		assertTrue(IVal.scene == sel);
	}

	// Leaving a story before any score loses it: no report, and a tap goes back to the chapter.
	@Test
	public void storyLeftEarlyIsLost() throws Exception {
		open();
		stage(1);
		Host.tap(btn(md, "ingo"));
		SStory st = (SStory) IVal.scene;
		Host.frames(10);
		Host.tap(st.goBack);
		Host.tap(btn(st.messageBox, "ok"));
		assertTrue(Host.until(() -> st.mLoseStory.rund, 5000));
		assertNull(StubServer.last("/game/mission_complete.php"));
		Host.tap(270, 480);
		assertTrue(IVal.scene instanceof SMisSelect);
	}
}
