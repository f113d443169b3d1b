package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import meltera.rt.IViewport;
import meltera.rt.IVal;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EquipTest {
	static final String W1 = "{'id':1,'num':1,'type':1,'one':'w1','sLv':1,'lv':1}", W5 = "{'id':5,'num':1,'type':1,'one':'w5','sLv':1,'lv':1}";

	@Before
	public void world() throws Exception {
		StubServer.start();
		StubServer.reset();
		StubServer.created = true;
	}

	static JSONObject data(String php) throws Exception {
		return StubServer.world.getJSONObject("api").getJSONObject(php).getJSONObject("data");
	}

	static JSONObject user() throws Exception {
		return data("login.php").getJSONObject("user");
	}

	static Object f(Object o, String name) throws Exception {
		return LoginTest.f(o, name);
	}

	/** Logs in and taps the hub button labelled name. */
	static <T> T hub(String name) throws Exception {
		LoginTest.start();
		assertTrue(Host.until(() -> IVal.scene instanceof SMain, 20000));
		for (IButton b : ((SMain) IVal.scene).buttons)
			if (name.equals(b.tag))
				Host.tap(b);
		return (T) IVal.scene;
	}

	static void tapIn(IViewport vp, IButton b) {
		Host.tap(vp.x + b.getX() + b.width() / 2, vp.y + b.getY() + b.height() / 2);
	}

	/** Taps the picker's row i. */
	static void pick(MEquipSelect s, int i) throws Exception {
		tapIn((IViewport) f(s, "viewport"), ((IButton[]) f(s, "rows"))[i]);
	}

	static Map<String, String> sent(String php) {
		assertTrue(Host.until(() -> StubServer.last("/game/" + php) != null, 10000));
		return StubServer.last("/game/" + php);
	}

	static void tap(Object o, String button) throws Exception {
		Host.tap((IButton) f(o, button));
	}

	// J17: five potions; the slider's OK uses one.
	@Test
	public void bagUsesTheChosenNumber() throws Exception {
		SItem s = hub("背包");
		Host.tap(s.user);
		assertTrue(s.mItmeNum.rund);
		tap(s.mItmeNum, "ok");
		Map<String, String> p = sent("item_use.php");
		assertEquals("1", p.get("id"));
		assertEquals("1", p.get("num"));
		assertTrue(Host.until(() -> RV.User.item.get(0).num == 4, 5000));
	}

	// J18
	@Test
	public void bagIsTidied() throws Exception {
		SItem s = hub("背包");
		Host.tap(s.cleanUp);
		sent("item_clear.php");
		assertTrue(Host.until(() -> Host.seen("toast: 整理完毕"), 5000));
	}

	// J19: wear into the empty slot, swap from the detail (which closes it), then take it off.
	@Test
	public void gearIsWornSwappedAndRemoved() throws Exception {
		data("equip_change.php").put("equip", new JSONObject("{'1':" + W1 + "}"));
		SEquip e = hub("装备");
		Host.tap(e.select[0]);
		pick(e.mEquipSelect, 0);
		Map<String, String> p = sent("equip_change.php");
		assertEquals("a1", p.get("one"));
		assertEquals("1", p.get("part"));
		assertEquals("0", p.get("type"));
		assertTrue(Host.until(() -> e.items[0] != null, 5000));
		Host.tap(e.select[0]);
		MEquipDetail d = e.mEquipDetail;
		assertTrue(d.rund);
		StubServer.requests.clear();
		tap(d, "exchange");
		pick((MEquipSelect) f(d, "mEquipSelect"), 0);
		sent("equip_change.php");
		assertTrue(Host.until(() -> !d.rund, 5000));
		StubServer.requests.clear();
		Host.tap(e.select[0]);
		tap(d, "del");
		assertEquals("1", sent("equip_change.php").get("type"));
	}

	// J20
	@Test
	public void allGearIsStrengthenedAtOnce() throws Exception {
		SEquip e = hub("装备");
		Host.tap(e.strongertop);
		sent("equip_aqh.php");
		assertTrue(Host.until(() -> Host.seen("toast: 强化成功"), 5000));
		assertEquals(4000, RV.User.money);
	}

	// J21 and its checks: nothing fed, gold short, level at the cap; then it goes and returns to SEquip.
	@Test
	public void pieceIsStrengthenedByFeeding() throws Exception {
		data("login.php").getJSONArray("equipCofs").put(new JSONObject("{'id':1001,'name':'经验装','lv':1,'part':1,'pic':'equip1','hp':1,"
				+ "'watk':0,'wdef':0,'fatk':0,'fdef':0,'speed':0,'suit':'0','msg':'强化材料'}"));
		user().put("equip", new JSONObject("{'1':" + W1 + "}")).put("money", 300);
		user().getJSONArray("item").put(new JSONObject("{'id':1001,'num':1,'type':1,'one':'f1','sLv':1,'lv':1}"));
		data("equip_qh.php").put("equip", new JSONObject("{'1':" + W1.replace("'lv':1", "'lv':2") + "}"));
		SEquip e = hub("装备");
		Host.tap(e.select[0]);
		tap(e.mEquipDetail, "strengthen");
		MEquipStrengthen m = ((SMade) IVal.scene).mEquipStrengthen;
		tap(m, "go");
		assertTrue(Host.seen("toast: 您并没有选择要吞噬的装备"));
		Host.tap(((IButton[]) f(m, "buttons"))[0]);
		pick((MEquipSelect) f(m, "mEquipSelect"), 1);
		tap(m, "go");
		assertTrue(Host.seen("toast: 金币不足"));
		RV.User.money = 5000;
		LItem.findEquip("w1").lv = 20;
		tap(m, "go");
		assertTrue(Host.seen("toast: 装备已强化至最高等级"));
		LItem.findEquip("w1").lv = 1;
		tap(m, "go");
		Map<String, String> p = sent("equip_qh.php");
		assertEquals("w1", p.get("one"));
		assertEquals("2", p.get("type"));
		assertTrue(Host.until(() -> m.isqh, 5000));
		tap(m, "close");
		Host.frame();
		assertTrue(IVal.scene instanceof SEquip);
	}

	// J22: a white piece is refused; a green one opens the evolve window, which evolves it.
	@Test
	public void greenPieceIsEvolved() throws Exception {
		user().put("equip", new JSONObject("{'1':" + W1 + ",'5':" + W5 + "}"));
		data("equip_qh.php").put("equip", new JSONObject("{'5':" + W5.replace("'sLv':1", "'sLv':2") + "}"));
		SEquip e = hub("装备");
		Host.tap(e.select[0]);
		tap(e.mEquipDetail, "evolve");
		assertTrue(Host.seen("toast: 只有绿色及以上装备才可进阶"));
		tap(e.mEquipDetail, "close");
		Host.tap(e.select[4]);
		tap(e.mEquipDetail, "evolve");
		MBase m = ((SMade) IVal.scene).mEquipEvolve;
		tap(m, "go");
		Map<String, String> p = sent("equip_qh.php");
		assertEquals("w5", p.get("one"));
		assertEquals("1", p.get("type"));
		assertTrue(Host.until(() -> LItem.findEquip("w5").sLv == 2, 5000));
	}

	// J23: a gem into an empty slot, taken off, then combined into the next level.
	@Test
	public void jewelsAreSocketedRemovedAndCombined() throws Exception {
		user().getJSONArray("item").put(new JSONObject("{'id':1,'num':1,'type':2,'one':'g1','exp':0}"));
		data("login.php").getJSONArray("gemCofs").put(new JSONObject("{'id':5,'name':'红宝石II','lv':2,'type':1,'num':20,'icon':'gem1','msg':'二级'}"));
		SJewel j = hub("宝石");
		Host.tap(j.slots[0]);
		pick(j.mEquipSelect, 0);
		Map<String, String> p = sent("jewel_equip.php");
		assertEquals("1", p.get("part"));
		assertEquals("1", p.get("index"));
		assertEquals("g1", p.get("one"));
		assertEquals("0", p.get("type"));
		assertTrue(Host.until(() -> j.items[0] != null, 5000));
		Host.tap(j.slots[0]);
		StubServer.requests.clear();
		tap(j.mJewel, "remove");
		assertEquals("1", sent("jewel_equip.php").get("type"));
		assertTrue(Host.until(() -> !j.mJewel.rund, 5000));
		Host.tap(j.slots[0]);
		tap(j.mJewel, "group");
		assertNotNull(j.run);
		StubServer.requests.clear();
		tap(j.run, "go");
		assertEquals("2", sent("jewel_equip.php").get("type"));
		assertTrue(Host.until(() -> Host.seen("toast: 合成成功"), 5000));
	}

	// J24: make, random make and sell the first recipe.
	@Test
	public void workshopMakesAndSells() throws Exception {
		SMade m = hub("工坊");
		Host.tap(m.make);
		assertEquals("1", sent("make_equip.php").get("id"));
		assertTrue(Host.until(() -> RV.made.get(0).stutas == 1, 5000));
		Host.tap(m.rand);
		assertEquals("1", sent("rand_made.php").get("type"));
		assertTrue(Host.until(() -> Host.seen("toast: 获得 连衣裙"), 5000));
		Host.tap(m.sell);
		sent("sell_tz.php");
		assertTrue(Host.until(() -> RV.User.money == 5500, 5000));
	}

	// J11: a material's sources list the stage that drops it; an opened stage shows its mission window.
	@Test
	public void materialSourceOpensTheStage() throws Exception {
		SMade m = hub("工坊");
		RV.Frame.findData(21).score = 1;
		Host.tap(m.mats[0].getX() + 36, m.mats[0].getY() + 36);
		MItemFrom from = m.mItemFrom;
		assertTrue(from.rund);
		IButton[] b = (IButton[]) f(from, "buttons");
		assertEquals(2, b.length);
		tapIn((IViewport) f(from, "viewport"), b[1]);
		assertTrue(((MBase) f(from, "missionData")).rund);
	}
}
