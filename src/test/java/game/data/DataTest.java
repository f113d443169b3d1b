/*
 * Tests the data layer on a real asset pack: the file list read from pack/fmap.b, a player built
 * from a JSON user record whose chapter, date and story lookups land in RV, and a letter's time
 * left.
 */
package game.data;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.root.RV;
import meltera.rt.IRWFile;
import meltera.rt.IVal;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * org.json accepts these unquoted keys and single quotes; the mission2 entry 11 with t 2 and s
	 * 3, dateData2 and hi 2 feed the asserts below.
	 */
	static final String USER = """
			{uid:7,name:'小雨',nickname:'',sid:1,money:0,gem:0,goodwill:[1,1,1,1],gExpNow:[0,0,0,0],gExpMax:[9,9,9,9],
			pvpShop:[],towerShop:[],energy:60,energyMax:60,choiceData:[],ability:0,level:1,expNow:0,expMax:9,
			pow:[1,1,1,1,1,1],powAdd:[0,0,0,0,0,0],powPercent:[0,0,0,0,0,0],face:1,jewel:{},item:[],showDress:[],
			itemMax:50,title:0,choice:2,mission2:[{id:1,award:1,data:[{id:11,t:2,s:3}]}],
			dateData1:[],dateData2:[{id:1,mids:[101]}],dateData3:[],dateData4:[],dateTimes:3,study:[0,0],doStudy:0,
			studyTimes:0,task:[],taskUpdate:0,taskList:[],sgin:[],pkTimes:5,dayTaskAdd:0,openBank:0,moneyCard:[],
			gemCard:0,mCard:0,mCardMin:0,mCardL:0,mCardMinL:0,mCardAllL:0,activity:[],vipLevel:0,vipItemTimes:0,
			cost:0,outtime:0,fp:0,dfp:0,goodf:[],vipShop:[],made:[],towerIndex:1,towerMax:1,towerTimes:2,
			towerScore:0,pvpScore:0,hi:2}""";

	/**
	 * Runs before each test: RV.SDPath gets a fresh temporary folder with an update subfolder and
	 * a trailing slash, and RV.fileList is rebuilt from the asset list.
	 */
	@Before
	public void pack() throws Exception {
		IVal.context = RuntimeEnvironment.getApplication();
		File sd = Files.createTempDirectory("sd").toFile();
		new File(sd, "update").mkdir();
		RV.SDPath = sd + "/";
		RV.fileList = new DFileList(new IRWFile(IVal.context.getAssets().open("pack/fmap.b")));
	}

	@Test
	public void packFindsListedFilesOnly() throws Exception {
		assertEquals(1, RV.fileList.var);
		assertNotNull(RV.fileList.get("icon/item1.png"));
		assertNull(RV.fileList.get("icon/none.png"));
	}

	@Test
	public void actorLoadsItsChapter() throws Exception {
		RV.User = new DActor(new JSONObject(USER));
		assertEquals(2, RV.User.hi);
		// mission2 lists only chapter 1, with award 1; the asserts expect chapter 1 rewarded and
		// chapter 2 not.
		assertTrue(RV.Frame.findChap(1).isRew);
		assertFalse(RV.Frame.findChap(2).isRew);
		assertEquals(2, RV.Frame.findData(11).timesNow);
		assertEquals(3, RV.Frame.findData(11).score);
		assertEquals("世勋", RV.Frame.findData(13).who);
		// Entry 21 is not in the user record, and the assert expects its timesNow to equal its
		// full times.
		assertEquals(RV.Frame.findData(21).times, RV.Frame.findData(21).timesNow);
		assertEquals(2, RV.Frame.findData(21).findex);
		assertNull(RV.Frame.findData(99));
		assertNotNull(RV.Story.findMap(RV.Frame.findData(12).typeId));
		assertNotNull(RV.SMS.findMap(RV.Frame.findData(14).typeId));
		assertNotNull(RV.Battle.findBattle(RV.Frame.findData(13).typeId));
		assertEquals(10, RV.dateFrame.list.get(0).list.size());
		assertNotNull(RV.date.findMap(RV.dateFrame.findData(110).typeId));
		assertEquals(10, RV.HiFs[3].list.get(0).list.size());
		assertNotNull(RV.hi.findMap(RV.HiFs[3].list.get(0).list.get(9).list.get(0).typeId));
		// dateData2 holds id 1 with mids [101], so 101 is found under id 1 but not under id 2.
		assertTrue(RV.User.findDate(2, 1).find(101));
		assertFalse(RV.User.findDate(2, 2).find(101));
	}

	@Test
	public void letterShowsTimeLeft() throws Exception {
		RV.time = 1000;
		// The expected text fits 4725 − 1000 = 3725 s, that is 1 h 2 min 5 s.
		assertEquals("1时2分5秒", new DLetter(new JSONObject("{id:1,title:'t',msg:'m',item:'',time:4725}")).getTime());
	}
}
