/*
 * Drives the bag, equipment, gem and workshop screens under Robolectric. Each test builds a world
 * with Host, edits the user or answer JSON it needs, opens a hub screen with Host.hub, and taps
 * through its windows. It then checks the request that Host.sent reports, the toasts shown and the
 * changed RV or LItem state. Request type codes are checked case by case: equip_change uses 0 to
 * wear and 1 to remove, equip_qh uses 1 to evolve and 2 to strengthen, and jewel_equip uses 0, 1
 * and 2 to socket, remove and combine.
 */
package game.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import game.logic.LItem;
import game.mini_other.MEquipDetail;
import game.mini_other.MEquipSelect;
import game.mini_other.MEquipStrengthen;
import game.mini_other.MItemFrom;
import game.root.MBase;
import game.root.RV;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EquipTest {
	/**
	 * Two worn pieces in single-quoted JSON, which org.json accepts. Tests derive a raised copy by
	 * replacing "'lv':1" or "'sLv':1". Each of these occurs once, and the case-sensitive match
	 * keeps 'lv' from hitting inside 'sLv'.
	 */
	static final String W1 = "{'id':1,'num':1,'type':1,'one':'w1','sLv':1,'lv':1}", W5 = "{'id':5,'num':1,'type':1,'one':'w5','sLv':1,'lv':1}";

	@Before
	public void world() throws Exception {
		Host.world();
	}

	/** Taps the picker's row i. */
	static void pick(MEquipSelect s, int i) throws Exception {
		// The rows sit inside the picker's viewport, so the tap is made through it.
		Host.tap((IViewport) Host.f(s, "viewport"), ((IButton[]) Host.f(s, "rows"))[i]);
	}

	// J17: five potions; the slider's OK uses one.
	@Test
	public void bagUsesTheChosenNumber() throws Exception {
		SItem s = Host.hub("背包");
		Host.tap(s.user);
		assertTrue(s.mItmeNum.rund);
		Host.tap(s.mItmeNum, "ok");
		Map<String, String> p = Host.sent("item_use.php");
		assertEquals("1", p.get("id"));
		assertEquals("1", p.get("num"));
		// The bag entry drops from 5 to 4 once the answer arrives.
		assertTrue(Host.until(() -> RV.User.item.get(0).num == 4, 5000));
	}

	// J17 branch: 金币袋 picked, then the clothes tab: neither the selection nor its 使用 stays.
	@Test
	public void bagTabSwitchDropsTheSelection() throws Exception {
		Host.user().getJSONArray("item").put(new JSONObject("{'id':2,'num':1,'type':0}"));
		SItem s = Host.hub("背包");
		ISprite b = s.items[2].back;
		// Taps the centre of slot 2's back in screen terms: the viewport's position, plus its
		// scroll offset ox and oy, plus the sprite's own position and half its size.
		Host.tap(s.viewport.x + s.viewport.ox + b.x + b.width / 2, s.viewport.y + s.viewport.oy + b.y + b.height / 2);
		assertEquals(2, s.select);
		Host.tap(s.checks.get(1));
		// The tab switch hides Use; tapping it anyway must send nothing and must leave the scene
		// in place.
		assertFalse(s.user.getSprite().visible);
		Host.tap(s.user);
		Host.frames(3);
		assertNull(StubServer.last("/game/item_use.php"));
		assertSame(s, IVal.scene);
	}

	// J18
	@Test
	public void bagIsTidied() throws Exception {
		SItem s = Host.hub("背包");
		Host.tap(s.cleanUp);
		Host.sent("item_clear.php");
		Host.shows("toast: 整理完毕");
	}

	// J19: wear into the empty slot, swap from the detail (which closes it), then take it off.
	@Test
	public void gearIsWornSwappedAndRemoved() throws Exception {
		// Set first so that the answer to the wear request fills part 1 with W1, which items[0]
		// then shows.
		Host.answer("equip_change.php").put("equip", new JSONObject("{'1':" + W1 + "}"));
		SEquip e = Host.hub("装备");
		Host.tap(e.select[0]);
		pick(e.mEquipSelect, 0);
		Map<String, String> p = Host.sent("equip_change.php");
		assertEquals("a1", p.get("one"));
		assertEquals("1", p.get("part"));
		assertEquals("0", p.get("type"));
		assertTrue(Host.until(() -> e.items[0] != null, 5000));
		Host.tap(e.select[0]);
		MEquipDetail d = e.mEquipDetail;
		assertTrue(d.rund);
		// Cleared so that Host.sent finds the swap request and not the earlier wear.
		StubServer.requests.clear();
		Host.tap(d, "exchange");
		pick((MEquipSelect) Host.f(d, "mEquipSelect"), 0);
		Host.sent("equip_change.php");
		// A swap closes the detail window by itself.
		assertTrue(Host.until(() -> !d.rund, 5000));
		// Cleared so that the next Host.sent finds the removal.
		StubServer.requests.clear();
		Host.tap(e.select[0]);
		Host.tap(d, "del");
		assertEquals("1", Host.sent("equip_change.php").get("type"));
	}

	// J20
	@Test
	public void allGearIsStrengthenedAtOnce() throws Exception {
		SEquip e = Host.hub("装备");
		Host.tap(e.strongertop);
		Host.sent("equip_aqh.php");
		Host.shows("toast: 强化成功");
		// Money falls to 4000 after everything is strengthened at once.
		assertEquals(4000, RV.User.money);
	}

	// J21 and its checks: nothing fed, gold short, level at the cap; then it goes and returns to SEquip.
	@Test
	public void pieceIsStrengthenedByFeeding() throws Exception {
		// Adds a config for id 1001 so that the bag item f1 added below is a known piece that can
		// be fed.
		Host.answer("login.php").getJSONArray("equipCofs").put(new JSONObject("{'id':1001,'name':'经验装','lv':1,'part':1,'pic':'equip1','hp':1,"
				+ "'watk':0,'wdef':0,'fatk':0,'fdef':0,'speed':0,'suit':'0','msg':'强化材料'}"));
		// Money 300 makes the gold check fail on the first attempt that has something to feed.
		Host.user().put("equip", new JSONObject("{'1':" + W1 + "}")).put("money", 300);
		Host.user().getJSONArray("item").put(new JSONObject("{'id':1001,'num':1,'type':1,'one':'f1','sLv':1,'lv':1}"));
		// The strengthen answer returns W1 at level 2.
		Host.answer("equip_qh.php").put("equip", new JSONObject("{'1':" + W1.replace("'lv':1", "'lv':2") + "}"));
		SEquip e = Host.hub("装备");
		Host.tap(e.select[0]);
		Host.tap(e.mEquipDetail, "strengthen");
		MEquipStrengthen m = ((SMade) IVal.scene).mEquipStrengthen;
		Host.tap(m, "go");
		// The three refusals come in order: nothing selected, then gold short, then the level cap
		// once money is raised. The cap is reached by setting lv to 20 and reset to 1 afterwards.
		assertTrue(Host.seen("toast: 您并没有选择要吞噬的装备"));
		Host.tap(((IButton[]) Host.f(m, "buttons"))[0]);
		pick((MEquipSelect) Host.f(m, "mEquipSelect"), 1);
		Host.tap(m, "go");
		assertTrue(Host.seen("toast: 金币不足"));
		RV.User.money = 5000;
		LItem.findEquip("w1").lv = 20;
		Host.tap(m, "go");
		assertTrue(Host.seen("toast: 装备已强化至最高等级"));
		LItem.findEquip("w1").lv = 1;
		Host.tap(m, "go");
		Map<String, String> p = Host.sent("equip_qh.php");
		assertEquals("w1", p.get("one"));
		assertEquals("2", p.get("type"));
		assertEquals("f1", p.get("ones"));
		assertTrue(Host.until(() -> m.isStrengthened, 5000));
		Host.tap(m, "close");
		// One frame lets the close take effect before the scene is checked.
		Host.frame();
		assertTrue(IVal.scene instanceof SEquip);
	}

	// J21's auto-fill and picker leave out the piece itself, which the bag holds too (as the stand-in's equip_change answers).
	@Test
	public void pieceIsNotFedToItself() throws Exception {
		Host.user().put("equip", new JSONObject("{'1':" + W1 + "}"));
		// The same piece W1 is now both worn and in the bag.
		Host.user().getJSONArray("item").put(new JSONObject(W1));
		SEquip e = Host.hub("装备");
		Host.tap(e.select[0]);
		Host.tap(e.mEquipDetail, "strengthen");
		MEquipStrengthen m = ((SMade) IVal.scene).mEquipStrengthen;
		Host.tap(m, "select");
		// Auto-fill has eight slots and fills only one, with a1; w1 is not among them.
		assertArrayEquals(new String[] { "a1", null, null, null, null, null, null, null }, (String[]) Host.f(m, "ones"));
		Host.tap(((IButton[]) Host.f(m, "buttons"))[1]);
		// The picker lists no rows, so w1 is not offered there either.
		assertEquals(0, ((IButton[]) Host.f(Host.f(m, "mEquipSelect"), "rows")).length);
	}

	// J22: a white piece is refused; a green one opens the evolve window, which evolves it.
	@Test
	public void greenPieceIsEvolved() throws Exception {
		Host.user().put("equip", new JSONObject("{'1':" + W1 + ",'5':" + W5 + "}"));
		// Only piece 5 comes back, with sLv raised from 1 to 2, which the final wait checks.
		Host.answer("equip_qh.php").put("equip", new JSONObject("{'5':" + W5.replace("'sLv':1", "'sLv':2") + "}"));
		SEquip e = Host.hub("装备");
		Host.tap(e.select[0]);
		Host.tap(e.mEquipDetail, "evolve");
		assertTrue(Host.seen("toast: 只有绿色及以上装备才可进阶"));
		Host.tap(e.mEquipDetail, "close");
		// select[4] shows the piece stored under part 5, W5.
		Host.tap(e.select[4]);
		Host.tap(e.mEquipDetail, "evolve");
		MBase m = ((SMade) IVal.scene).mEquipEvolve;
		Host.tap(m, "go");
		Map<String, String> p = Host.sent("equip_qh.php");
		assertEquals("w5", p.get("one"));
		assertEquals("1", p.get("type"));
		assertTrue(Host.until(() -> LItem.findEquip("w5").sLv == 2, 5000));
	}

	// J23: a gem into an empty slot, taken off, then combined into the next level.
	@Test
	public void jewelsAreSocketedRemovedAndCombined() throws Exception {
		Host.user().getJSONArray("item").put(new JSONObject("{'id':1,'num':1,'type':2,'one':'g1','exp':0}"));
		// A level-2 config for gem type 1, the level that the combine below produces.
		Host.answer("login.php").getJSONArray("gemCofs").put(new JSONObject("{'id':5,'name':'红宝石II','lv':2,'type':1,'num':20,'icon':'gem1','msg':'二级'}"));
		SJewel j = Host.hub("宝石");
		Host.tap(j.slots[0]);
		pick(j.mEquipSelect, 0);
		Map<String, String> p = Host.sent("jewel_equip.php");
		assertEquals("1", p.get("part"));
		assertEquals("1", p.get("index"));
		assertEquals("g1", p.get("one"));
		assertEquals("0", p.get("type"));
		// The slot shows the gem once the answer is applied.
		assertTrue(Host.until(() -> j.items[0] != null, 5000));
		Host.tap(j.slots[0]);
		StubServer.requests.clear();
		Host.tap(j.mJewel, "remove");
		assertEquals("1", Host.sent("jewel_equip.php").get("type"));
		assertTrue(Host.until(() -> !j.mJewel.rund, 5000));
		Host.tap(j.slots[0]);
		Host.tap(j.mJewel, "group");
		// group opens the combine window as j.run.
		assertNotNull(j.run);
		StubServer.requests.clear();
		Host.tap(j.run, "go");
		assertEquals("2", Host.sent("jewel_equip.php").get("type"));
		Host.shows("toast: 合成成功");
	}

	// J24: make, random make and sell the first recipe.
	@Test
	public void workshopMakesAndSells() throws Exception {
		SMade m = Host.hub("工坊");
		Host.tap(m.make);
		assertEquals("1", Host.sent("make_equip.php").get("id"));
		// The first recipe's status becomes 1 after making.
		assertTrue(Host.until(() -> RV.made.get(0).stutas == 1, 5000));
		Host.tap(m.rand);
		assertEquals("1", Host.sent("rand_made.php").get("type"));
		Host.shows("toast: 获得 连衣裙");
		Host.tap(m.sell);
		Host.sent("sell_tz.php");
		// Selling raises money to 5500.
		assertTrue(Host.until(() -> RV.User.money == 5500, 5000));
	}

	// J11: a material's sources list the stage that drops it; an opened stage shows its mission window.
	@Test
	public void materialSourceOpensTheStage() throws Exception {
		SMade m = Host.hub("工坊");
		// A nonzero score on stage 21 makes it count as opened, so its source row leads to the
		// mission window.
		RV.Frame.findData(21).score = 1;
		// Taps 36 px right of and below the first material's icon position, which lands inside it.
		Host.tap(m.mats[0].getX() + 36, m.mats[0].getY() + 36);
		MItemFrom from = m.mItemFrom;
		assertTrue(from.rund);
		IButton[] b = (IButton[]) Host.f(from, "buttons");
		// Two rows; the second is the stage, and tapping it through the viewport opens
		// missionData.
		assertEquals(2, b.length);
		Host.tap((IViewport) Host.f(from, "viewport"), b[1]);
		assertTrue(((MBase) Host.f(from, "missionData")).rund);
	}
}
