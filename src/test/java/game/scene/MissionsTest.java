package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest {
	SMisSelect sel;
	MMissionData md;

	@Before
	public void world() throws Exception {
		Host.world();
		// A player strong enough to win the chapter's battle in one turn.
		Host.user().put("pow", new JSONArray("[600,300,400,100,150,100]"));
	}

	/** Logs in and opens the chapter from the hub. */
	void open() throws Exception {
		sel = Host.hub("关卡");
		md = sel.missionData;
	}

	void stage(int i) {
		Host.tap(sel.vm, sel.go[i]);
	}

	void okToChapter(MBase win) throws Exception {
		assertTrue(Host.until(() -> win.rund, 10000));
		Host.tap(win, "ok");
		assertTrue(IVal.scene instanceof SMisSelect);
	}

	// J8: an SMS stage; the first reply scores 200, two stars.
	@Test
	public void smsStageScoresTheReplyAndWins() throws Exception {
		open();
		stage(0);
		Host.tap(md, "ingo");
		SSMS s = (SSMS) IVal.scene;
		assertEquals(1, RV.goChapIndex);
		assertTrue(Host.until(() -> !s.choice.IsFinish(), 10000));
		Host.frames(25);
		Host.tap(s.choice.bList.get(0));
		Map<String, String> p = Host.sent("mission_complete.php");
		assertEquals("11", p.get("id"));
		assertEquals("0", p.get("type"));
		assertEquals("2", p.get("score"));
		okToChapter(s.mWin);
	}

	// J8 branch: a battle stage (opened by a star on the stage before), switched to auto; a first-turn win has three stars.
	@Test
	public void battleStageWinsWithThreeStars() throws Exception {
		JSONArray stages = Host.user().getJSONArray("mission1").getJSONObject(0).getJSONArray("data");
		stages.getJSONObject(1).put("s", 1);
		stages.put(new JSONObject("{id:13,t:5,s:1}"));
		open();
		stage(3);
		Host.tap(md, "ingo");
		SBattle b = (SBattle) IVal.scene;
		RV.save.battleAuto = 0;
		Host.tap(b.auto);
		assertEquals(1, RV.save.battleAuto);
		Map<String, String> p = Host.sent("mission_complete.php");
		assertEquals("14", p.get("id"));
		assertEquals("3", p.get("score"));
		okToChapter(b.mWin);
	}

	// J9; closing the panel redraws the row with the tries left (the bitmap's description lists each drawing).
	@Test
	public void sweepOfAThreeStarStageShowsTheReward() throws Exception {
		open();
		String row = shadowOf(sel.rows[0].getBitmap()).getDescription();
		stage(0);
		Host.tap(md, "go");
		Map<String, String> p = Host.sent("mission_complete.php");
		assertEquals("1", p.get("type"));
		assertEquals("3", p.get("score"));
		Host.tap(Host.shown(md, "mGet"), "ok");
		Host.tap(md, "close");
		assertNotEquals(row, shadowOf(sel.rows[0].getBitmap()).getDescription());
	}

	// J10: the story's first choice scores 300, three stars. The player's name, which a message names, holds a $.
	@Test
	public void storyStageIsPlayedToTheWin() throws Exception {
		Host.user().put("name", "小$1");
		open();
		stage(1);
		Host.tap(md, "ingo");
		SStory st = (SStory) IVal.scene;
		Host.play(() -> st.mWin.rund);
		Map<String, String> p = Host.sent("mission_complete.php");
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
		Host.tap(md, "go");
		assertTrue(Host.seen("toast: 只有三星通过才能进行快速通关"));
		RV.User.energy = 0;
		Host.tap(md, "ingo");
		assertTrue(Host.seen("toast: 体力不足"));
		RV.User.energy = 60;
		RV.Frame.findData(12).timesNow = 0;
		Host.tap(md, "ingo");
		assertTrue(Host.seen("toast: 挑战次数不足"));
		RV.User.itemMax = RV.User.item.size();
		Host.tap(md, "ingo");
		assertTrue(Host.seen("toast: 背包里东西太多了"));
		assertTrue(IVal.scene == sel);
	}

	// Leaving a story before any score loses it: no report, and a tap goes back to the chapter.
	@Test
	public void storyLeftEarlyIsLost() throws Exception {
		open();
		stage(1);
		Host.tap(md, "ingo");
		SStory st = (SStory) IVal.scene;
		Host.frames(10);
		Host.tap(st.goBack);
		Host.tap(st.messageBox, "ok");
		assertTrue(Host.until(() -> st.mLoseStory.rund, 5000));
		assertNull(StubServer.last("/game/mission_complete.php"));
		Host.tap(270, 480);
		assertTrue(IVal.scene instanceof SMisSelect);
	}
}
