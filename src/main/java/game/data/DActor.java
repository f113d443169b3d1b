/*
 * Holds one player's state, filled from a single JSON object by the constructor in a fixed order,
 * with read helpers for arrays and maps. Besides its own fields, the constructor loads the chapter
 * data files chosen by choice into RV globals and then reads mission progress into RV.Frame, and
 * readMade writes statuses into RV.made, so parsing a player also changes shared game data. The
 * stat getters combine base, flat and percent bonuses, and the find methods search lists by id.
 */
package game.data;

import meltera.rt.IRWFile;

import game.root.RV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DActor{
	public int uid; //角色ID
	public String name; //角色名
	public String nickname; //角色昵称
	public int sid; //服务器Id
	public int money;//金钱
	public int gem; //钻石
	public int[] goodwill;//好感度
	public int[] gExpNow; //角色当前经验
	public int[] gExpMax; //角色升级经验
	public int[] pvpShop;
	public int[] towerShop;
	public int energy; //体力
	public int energyMax; //体力上限
	public int energyTime; //体力恢复计数
	public int ability; //能力
	public int level; //等级
	public int expNow; //当前经验
	public int expMax; //升级经验
	public int[] pow; //基础属性
	public int[] powAdd; //属性加成
	public int[] powPercent; //属性加成百分比
	public int face; //头像
	public DJewel jewel;
	public List<DItem> item;
	public List<DItem> showDres;
	public int itemMax; //仓库上限
	public int title; //称号
	public int choice; //文字选项
	public int[] choiceData;
	public List<DTask> task; //任务进度
	public int taskUpdate; //任务更新时间
	public int[] taskList;//任务列表
	public int[] sgin; //签到表
	public int pkTimes; //竞技场占位数量
	public Map<String, DItem> equip; //角色当前装备
	public Map<String, Integer> dayTask; //全服任务
	public int dayTaskAdd;
	public int[] dayTaskMark; //全服任务标记
	public Map<String, Integer> goodItems;    //角色消耗品
	public int openBank; //解锁银行
	public TimeAction timesAction;
	public List<DActivity> activity;
	public int[] moneyCard;
	public int[] vipShop;
	public int gemCard;
	
	public int mCard,mCardMin,mCardL,mCardMinL,mCardAllL; //体力卡信息
	
	public List<DTaskItem> dateData1,dateData2,dateData3,dateData4;
	public int dateTimes;//约会次数
	
	public int[] study;//当前开放的课程
	public int doStudy;//是否完成课程
	public int studyTimes;//课程次数
	
	public int vipLevel; //vip等级
	public int vipItemTimes; //vip物品使用信息
	
	public int cost; //消费金额
	
	public int outtime; //体力到达上限消逝时间
	
	public int fp; //竞技场积分
	public int dfp; //当前防守积分
	public int[] goodf; //魅力位置
	
	public int towerIndex; //挑战进度
	public int towerMax; //当前最大关
	public int towerTimes; //盗墓次数
	
	public int towerScore; //盗墓积分
	public int pvpScore; //竞技场排名
	
	public int hi;

	public DActor(){
		
	}
	/**
	 * A missing or mistyped required key throws a JSONException that ends parsing at that point
	 * and is only printed, so every later field keeps its default; the lists are created first so
	 * they exist even then, and keys wrapped in their own try fall back to empty values instead.
	 */
	public DActor(JSONObject json){
		try {
			item = new ArrayList<DItem>();
			showDres = new ArrayList<DItem>();
			task = new ArrayList<DTask>();
			activity = new ArrayList<DActivity>();
			uid=json.getInt("uid");
			name=json.getString("name");
			nickname=json.getString("nickname");
			sid=json.getInt("sid");
			money=json.getInt("money");
			gem=json.getInt("gem");
			// Each array is sized from its JSON length, so an empty JSON array gives a zero-length
			// array rather than null.
			goodwill=new int[json.getJSONArray("goodwill").length()];
			for (int i = 0; i < goodwill.length; i++) {
				goodwill[i]=json.getJSONArray("goodwill").getInt(i);
			}
			gExpNow=new int[json.getJSONArray("gExpNow").length()];
			for (int i = 0; i < gExpNow.length; i++) {
				gExpNow[i]=json.getJSONArray("gExpNow").getInt(i);
			}
			gExpMax=new int[json.getJSONArray("gExpMax").length()];
			for (int i = 0; i < gExpMax.length; i++) {
				gExpMax[i]=json.getJSONArray("gExpMax").getInt(i);
			}
			pvpShop=new int[json.getJSONArray("pvpShop").length()];
			for (int i = 0; i < pvpShop.length; i++) {
				pvpShop[i]=json.getJSONArray("pvpShop").getInt(i);
			}
			towerShop=new int[json.getJSONArray("towerShop").length()];
			for (int i = 0; i < towerShop.length; i++) {
				towerShop[i]=json.getJSONArray("towerShop").getInt(i);
			}
			energy=json.getInt("energy");
			energyMax=json.getInt("energyMax");
			// energyTime is optional: when absent it stays 0 and parsing continues.
			try {
				energyTime=json.getInt("energyTime");
			} catch (Exception e) {}
			choiceData=new int[json.getJSONArray("choiceData").length()];
			for (int i = 0; i < choiceData.length; i++) {
				choiceData[i]=json.getJSONArray("choiceData").getInt(i);
			}
			ability=json.getInt("ability");
			level=json.getInt("level");
			expNow=json.getInt("expNow");
			expMax=json.getInt("expMax");
			pow=new int[json.getJSONArray("pow").length()];
			for (int i = 0; i < pow.length; i++) {
				pow[i]=json.getJSONArray("pow").getInt(i);
			}
			readPowAdd(json.getJSONArray("powAdd"));
			readPowPercent(json.getJSONArray("powPercent"));
			face=json.getInt("face");
			try {
				readEquip(json.getJSONObject("equip"));
			} catch (Exception e) {
				equip=new HashMap<String, DItem>();
			}
			jewel=new DJewel(json.get("jewel"));
			readItems(json.getJSONArray("item"));
			readShowDress(json.getJSONArray("showDress"));
			itemMax=json.getInt("itemMax");
			title=json.getInt("title");
			choice=json.getInt("choice");
			// Chapter files are looked up in RV.fileList by choice, e.g. choice 2 opens
			// data/chap2/MFrame.mbf; this must run before readMission, which finds chapters in
			// RV.Frame. An IOException is swallowed, so RV fields not yet assigned keep their
			// earlier values.
			try {
				// The MHi file and MHiF1 to MHiF4 load for every choice.
				RV.hi=new DSMS(new IRWFile(RV.fileList.get("data/MHi.mbf")));
				RV.HiFs=new DMFrame[4];
				for (int i = 0; i < RV.HiFs.length; i++) {
					RV.HiFs[i]=new DMFrame(new IRWFile(RV.fileList.get("data/MHiF"+(i+1)+".mbf")));
				}
				RV.Frame=new DMFrame(new IRWFile(RV.fileList.get("data/chap"+choice+"/MFrame.mbf")));
				RV.SMS=new DSMS(new IRWFile(RV.fileList.get("data/chap"+choice+"/MSms.mbf")));
				RV.Story=new DStory(new IRWFile(RV.fileList.get("data/chap"+choice+"/DStory.cdgame")));
				RV.Battle=new DBattle(new IRWFile(RV.fileList.get("data/chap"+choice+"/MBattle.mbf")));
				// Date data loads only for a choice other than 0; with 0, RV.dateFrame and RV.date
				// are left as they were.
				if(choice!=0){
					RV.dateFrame=new DMFrame(new IRWFile(RV.fileList.get("data/chap"+choice+"/MDate.mbf")));
					RV.date=new DStory(new IRWFile(RV.fileList.get("data/chap"+choice+"/GDate.cdgame")));
				}
			} catch (IOException e) {}
			readMission(json, choice);
			dateData1=readDate(json.getJSONArray("dateData1"));
			dateData2=readDate(json.getJSONArray("dateData2"));
			dateData3=readDate(json.getJSONArray("dateData3"));
			dateData4=readDate(json.getJSONArray("dateData4"));
			dateTimes=json.getInt("dateTimes");
			// Only the first two entries are kept; fewer than two throws and ends parsing here.
			study=new int[]{json.getJSONArray("study").getInt(0),json.getJSONArray("study").getInt(1)};
			doStudy=json.getInt("doStudy");
			studyTimes=json.getInt("studyTimes");
			
			int ll=json.getJSONArray("task").length();
			for (int i = 0; i < ll; i++) {
				task.add(new DTask(json.getJSONArray("task").getJSONObject(i)));
			}
			taskUpdate=json.getInt("taskUpdate");
			readTaskList(json.getJSONArray("taskList"));
			ll=json.getJSONArray("sgin").length();
			sgin=new int[ll];
			for (int i = 0; i < ll; i++) {
				sgin[i]=json.getJSONArray("sgin").getInt(i);
			}
			// An empty sign-in table is replaced by 31 zeros.
			if(sgin.length<=0)
				sgin=new int[31];
			pkTimes=json.getInt("pkTimes");
			try {
				readDayTask(json.getJSONObject("dayTask"));
			} catch (Exception e) {
				dayTask=new HashMap<String, Integer>();
			}
			dayTaskAdd=json.getInt("dayTaskAdd");
			try {
				readDayTaskMark(json.getJSONArray("dayTaskMark"));
			} catch (Exception e) {
				dayTaskMark=new int[3];
			}
			openBank=json.getInt("openBank");
			// If timesAction is missing it stays null; errors inside its fields are caught by the
			// TimeAction constructor itself.
			try {
				timesAction=new TimeAction(json.getJSONObject("timesAction"));
			} catch (Exception e) {}
			// Always two slots, filled in JSON order; unfilled slots stay 0.
			moneyCard=new int[2];
			JSONArray ja=json.getJSONArray("moneyCard");
			for (int i = 0; i < ja.length(); i++) {
				moneyCard[i]=ja.getInt(i);
			}
			gemCard=json.getInt("gemCard");
			mCard=json.getInt("mCard");
			mCardMin=json.getInt("mCardMin");
			mCardL=json.getInt("mCardL");
			mCardMinL=json.getInt("mCardMinL");
			mCardAllL=json.getInt("mCardAllL");
			
			ll=json.getJSONArray("activity").length();
			for (int i = 0; i < ll; i++) {
				activity.add(new DActivity(json.getJSONArray("activity").getJSONObject(i)));
			}
			vipLevel=json.getInt("vipLevel");
			vipItemTimes=json.getInt("vipItemTimes");
			cost=json.getInt("cost");
			outtime=json.getInt("outtime");
			
			fp=json.getInt("fp");
			dfp=json.getInt("dfp");
			goodf=new int[json.getJSONArray("goodf").length()];
			for (int i = 0; i < goodf.length; i++) {
				goodf[i]=json.getJSONArray("goodf").getInt(i);
			}
			
			try {
				readGoodS(json.getJSONObject("goodItems"));
			} catch (Exception e) {
				goodItems=new HashMap<String, Integer>();
			}
			readVipShop(json.getJSONArray("vipShop"));
			
			// Updates RV.made rather than this object.
			readMade(json.getJSONArray("made"));
			
			towerIndex=json.getInt("towerIndex");
			towerMax=json.getInt("towerMax");
			towerTimes=json.getInt("towerTimes");
			
			towerScore=json.getInt("towerScore");
			pvpScore=json.getInt("pvpScore");
			hi=json.getInt("hi");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces dayTask with a new map; if a value is not an int, reading stops and keys read so
	 * far are kept.
	 */
	public void readDayTask(JSONObject object){
		dayTask=new HashMap<String, Integer>();
		try {
			Iterator<String> it=object.keys();
			while (it.hasNext()) {
				String key=it.next();
				int num=object.getInt(key);
				dayTask.put(key, num);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Copies each status onto every RV.made entry with the same id; ids with no match are ignored,
	 * and a bad entry stops the rest.
	 */
	public void readMade(JSONArray ja){
		try {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				int id=jo.getInt("id");
				int status=jo.getInt("status");
				for (int j = 0; j < RV.made.size(); j++) {
					if(RV.made.get(j).id==id)
						RV.made.get(j).stutas=status;
				}
			}
		} catch (Exception e) {}
	}
	
	public void readVipShop(JSONArray ja){
		try {
			vipShop=new int[ja.length()];
			for (int i = 0; i < vipShop.length; i++) {
				vipShop[i]=ja.getInt(i);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Always three slots; a shorter JSON array stops at its end and leaves the rest 0.
	 */
	public void readDayTaskMark(JSONArray ja){
		try {
			dayTaskMark=new int[3];
			for (int i = 0; i < dayTaskMark.length; i++) {
				dayTaskMark[i]=ja.getInt(i);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns the count for a consumable key, or 0 when the key is absent; goodItems must already
	 * be set, which the constructor does once it reaches that key.
	 */
	public int getGT(String key){
		Integer in=goodItems.get(key);
		return in==null?0:in;
	}
	
	/**
	 * Returns a new list even on failure, holding the entries parsed before the first bad one.
	 */
	public List<DTaskItem> readDate(JSONArray ja){
		List<DTaskItem> result=new ArrayList<DTaskItem>();
		try {
			for (int i = 0; i < ja.length(); i++) {
				result.add(new DTaskItem(ja.getJSONObject(i)));
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * The array is sized before the loop, so a bad entry leaves it at full length with trailing
	 * zeros.
	 */
	public void readTaskList(JSONArray ja){
		taskList=new int[ja.length()];
		try {
			for (int i = 0; i < ja.length(); i++) {
				taskList[i]=ja.getInt(i);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Same pattern as readDayTask, filling goodItems.
	 */
	public void readGoodS(JSONObject object){
		goodItems=new HashMap<String, Integer>();
		try {
			Iterator<String> it=object.keys();
			while (it.hasNext()) {
				String key=it.next();
				int num=object.getInt(key);
				goodItems.put(key, num);
			}
		} catch (Exception e) {}
	}
	
	public void readPowAdd(JSONArray ja){
		try {
			powAdd=new int[ja.length()];
			for (int i = 0; i < powAdd.length; i++) {
				powAdd[i]=ja.getInt(i);
			}
		} catch (Exception e) {}
	}
	
	public void readPowPercent(JSONArray ja){
		try {
			powPercent=new int[ja.length()];
			for (int i = 0; i < powPercent.length; i++) {
				powPercent[i]=ja.getInt(i);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Each key maps to its parsed DItem; a value that is not an object stops reading, keeping
	 * earlier keys.
	 */
	public void readEquip(JSONObject object){
		equip=new HashMap<String, DItem>();
		try {
			JSONObject o;
			Iterator<String> it=object.keys();
			while (it.hasNext()) {
				String key=it.next();
				o=object.getJSONObject(key);
				equip.put(key,new DItem(o));
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Clears and refills the existing list; with the no-arg constructor the list is null and the
	 * call does nothing, as the exception is caught.
	 */
	public void readItems(JSONArray items){
		try {
			JSONObject o;
			this.item.clear();
			int length=items.length();
			for (int i = 0; i < length; i++) {
				  o=items.getJSONObject(i);
				  this.item.add(new DItem(o));
				}
		} catch (Exception e) {}
	}
	
	public void readShowDress(JSONArray items){
		try {
			JSONObject o;
			this.showDres.clear();
			int length=items.length();
			for (int i = 0; i < length; i++) {
				  o=items.getJSONObject(i);
				  this.showDres.add(new DItem(o));
				}
		} catch (Exception e) {}
	}
	
	/**
	 * Each getter passes its stat's slot, 0 to 5, to madeEndPow.
	 */
	public int getHp(){
		return madeEndPow(0);
	} //生命
	public int getWAtk(){
		return madeEndPow(1);
	} //物理攻击
	
	public int getFAtk(){
		return madeEndPow(2);
	} //魅力攻击
	public int getWDef(){
		return madeEndPow(3);
	} //物理防御
	public int getFDef(){
		return madeEndPow(4);
	} //魅力防御
	public int getSpeed(){
		return madeEndPow(5);
	} //速度
	
	/**
	 * The stat is base plus flat bonus, scaled by the percent bonus and truncated: pow 100, powAdd
	 * 1, powPercent 50 gives 101 * 1.5 = 151.5, returned as 151. index must be valid in all three
	 * arrays.
	 */
	public int madeEndPow(int index){
		return (int)((pow[index]+powAdd[index])*(1+powPercent[index]*1.0f/100f));
	}
	
	/**
	 * Reads the JSON array named mission plus the chapter number, e.g. mission1, marks each
	 * chapter in RV.Frame as rewarded when award is 1, and copies each entry's t and s into the
	 * matching frame data as timesNow and score. JSON errors propagate to the constructor and end
	 * its parsing.
	 */
	public void readMission(JSONObject json,int choice) throws JSONException{
		int len=json.getJSONArray("mission"+choice).length();
		for (int i = 0; i < len; i++) {
			JSONObject mis=json.getJSONArray("mission"+choice).getJSONObject(i);
			int id=mis.getInt("id");
			
			DMFrame.Chap cp=RV.Frame.findChap(id);
			cp.isRew=mis.getInt("award")==1;
			JSONArray da=mis.getJSONArray("data");
			for (int j = 0; j < da.length(); j++) {
				JSONObject dj=da.getJSONObject(j);
				DMFrame.data d=RV.Frame.findData(dj.getInt("id"));
				d.timesNow=dj.getInt("t");
				d.score=dj.getInt("s");
			}
		}
	}
	
	/**
	 * Chapters 1 to 4 pick a date list and any other chapter returns null; for chapters 1 to 4 an
	 * id not found yields a new empty DTaskItem rather than null.
	 */
	public DTaskItem findDate(int chap,int id){
		List<DTaskItem> data=null;
		DTaskItem result=null;
		if(chap==1)data=dateData1;
		else if(chap==2)data=dateData2;
		else if(chap==3)data=dateData3;
		else if(chap==4)data=dateData4;
		else return null;
		for(DTaskItem date:data){
			if(date.id==id){
				result=date;
				break;
			}
		}
		if(result==null)
			result=new DTaskItem();
		return result;
	}
	
	/**
	 * Searches the shared RV.notices list, not player data, and returns null when no id matches.
	 */
	public DNotice findNotice(int id){
		DNotice result = null;
		for(DNotice t:RV.notices){
			if(t.id==id){
				result=t;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first task with the id, or null.
	 */
	public DTask findT(int id){
		DTask t=null;
		for(DTask dt:task){
			if(dt.id==id){
				t=dt;
				break;
			}
		}
		return t;
	}
	
	/**
	 * Returns the first activity with the id, or null.
	 */
	public DActivity findActivity(int id){
		DActivity a=null;
		for(DActivity act:activity){
			if(act.id==id){
				a=act;
				break;
			}
		}
		return a;
	}
	
	/**
	 * Same chapter mapping as findDate; null outside 1 to 4.
	 */
	public List<DTaskItem> getDateData(int chap){
		if(chap==1)
			return dateData1;
		else if(chap==2)
			return dateData2;
		else if(chap==3)
			return dateData3;
		else if(chap==4)
			return dateData4;
		return null;
	}
	
	/**
	 * laba always has two slots, and hi is read last, so any earlier JSON error leaves hi at 0,
	 * which ATl treats as neither claimable nor claimed.
	 */
	public class TimeAction{
		public int hi;
		public int[] seven,jijing,laba;
		public int tl,money;
		public TimeAction(JSONObject json){
			try {
				seven=new int[json.getJSONArray("seven").length()];
				for (int i = 0; i < seven.length; i++) {
					seven[i]=json.getJSONArray("seven").getInt(i);
				}
				jijing=new int[json.getJSONArray("jijing").length()];
				for (int i = 0; i < jijing.length; i++) {
					jijing[i]=json.getJSONArray("jijing").getInt(i);
				}
				laba=new int[2];
				for (int i = 0; i < laba.length; i++) {
					laba[i]=json.getJSONArray("laba").getInt(i);
				}
				tl=json.getInt("tl");
				money=json.getInt("money");
				hi=json.getInt("hi");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks first for an inventory item of type 1 whose one field equals the argument, then among
	 * the equipped items of RV.User rather than this actor's own equip map; returns null if
	 * neither has it.
	 */
	public DItem findEquip(String one){
		DItem result=null;
		for (DItem item : this.item) {
			if(item.type==1){
				if(item.one.equals(one)){
					result=item;
					break;
				}
					
			}
		}
		if(result==null)
			for (Map.Entry<String, DItem> e:RV.User.equip.entrySet())
				if(e.getValue().one.equals(one)){
					result=e.getValue();
					break;
				}
		return result;
	}
}
