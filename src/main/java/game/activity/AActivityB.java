/*
 * Shows one spend-threshold activity: a header with the activity name, description, amount spent
 * and time left, a vertical column of tier checks beside a bar, and a reward row with a claim
 * button for the selected tier. init builds all of this and queues the find task. update sends
 * taps to the claim task, to tier selection or to the pay scene. updateItem rebuilds the reward
 * row whenever the tier changes, and the index field carries the last selected tier to the claim
 * request made by event.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DActivity;
import game.data.DActivityCof;
import game.logic.LActive;
import game.logic.LItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SPay;

import java.util.ArrayList;
import java.util.List;

public class AActivityB extends ABase {
	SActivity scene;
	IButton button;
	IButton pay;
	ISprite back;//背景
	ISprite draw;//绘制的底图
	DActivityCof.actItem act;
	Bitmap bs[];
	DActivity activity;
	
	List<ICheck> checks;
	IScrollbar bar;
	/**
	 * Tier currently shown. It is set when a check is touched and read by event as the tier to
	 * claim, and it starts at 0 because init selects the first tier.
	 */
	int index;
	
	LItem[] item;
	
	public void setAct(DActivityCof.actItem act){
		this.act = act;
	}
	
	@Override
	public void init(SActivity scene, IViewport vm) {
		this.scene = scene;
		// A user with no saved record for this activity gets a blank one sized to the tier count,
		// so activity.get[i] can be read for every tier.
		activity = RV.User.findActivity(act.id);
		if (activity==null) {
			activity = new DActivity(act.items.length);
		}
		back = new ISprite(RF.loadBitmap("activity/pay_back.png"), vm);
		back.x = -2;
		back.y = 192;
		bs = new Bitmap[]{RF.loadBitmap("activity/get_0.png"),RF.loadBitmap("activity/get_1.png"),
				RF.loadBitmap("activity/get_2.png"),RF.loadBitmap("activity/alreadyget_0.png")};
		button = new IButton(bs[0],bs[1], "", vm, false);
		button.setX(140);
		button.setY(650);
		button.setZ(5);
		pay = new IButton(RF.loadBitmap("activity/gotopay_0.png"),RF.loadBitmap("activity/gotopay_1.png"), 
				"", vm, false);
		pay.setX(400);
		pay.setY(200);
		pay.setZ(5);

		Paint p = new Paint();
		p.setTextSize(22);
		String text = act.name;
		int wd = IFont.GetWidth(text, p);
		draw = new ISprite(IBitmap.CBitmap(vm.width, 360), vm);
		draw.drawText(RF.getSColor()+"\\s[22]"+text, (vm.width-wd)/2, 16);
		text = act.msg;
		draw.drawText(RF.getSColor()+"\\s[16]"+text, 30, 60, true, 460);
		
		text = RF.getSColor()+"\\s[14]已消费："+activity.cost;
		draw.drawText(text, 270, 198);
		// Remaining seconds are split into days, hours within the day and minutes within the hour;
		// for 90061 seconds that is 90061/86400=1 day, 25-24=1 hour and 1501-1500=1 minute.
		int eT =(int)(act.eTime-RV.time);
		int eTd =eT/60/60/24;
		int eTh =eT/60/60 - eTd *24;
		int eTm =eT/60 - eT/60/60 * 60;
		text = RF.getSColor()+"\\s[14]活动倒计时："+eTd+"天"+eTh+"小时"+eTm+"分";
		draw.drawText(text, 15, 198);
		draw.updateBitmap();
		
		index = 0;
		// The bar spans 0 to the last tier's cost.
		bar = new IScrollbar(RF.loadBitmap("activity/paybar_0.png"),RF.loadBitmap("activity/paybar_1.png"), 0, act.items[act.items.length-1].cost);
		bar.dir = 3;
		// value ends as one past the last tier whose cost is strictly below the amount spent, or 0
		// if no tier is.
		int value = 0;
		for (int i=0;i<act.items.length;i++) {
			if (activity.cost>act.items[i].cost) {
				value = i+1;
			}
		}
		bar.setValue(value, act.items.length);
		bar.setZ(100);
		bar.setX(395);
		bar.setY(450);
		
		checks = new ArrayList<ICheck>();
		for(int i=0;i<act.items.length;i++){			
			ICheck check;
			// Tiers whose cost the spending has not yet exceeded get one image set, and passed
			// tiers get the other.
			if (activity.cost<=act.items[i].cost) {
				check =new ICheck(RF.loadBitmap("activity/paytext1_1.png"),RF.loadBitmap("activity/paytext0_1.png"), " ", null,false);
			}else {
				check =new ICheck(RF.loadBitmap("activity/paytext1_0.png"),RF.loadBitmap("activity/paytext0_0.png"), " ", null,false);
			}
			
			check.drawTitle("\\s[14]"+act.items[i].cost,15,6);
			check.setX(425);
			// Spreads the tiers upward from 900 toward 450; with 3 tiers, i=0,1,2 land at 750, 600
			// and 450. The multiply runs before the integer divide.
			check.setY(900-(i+1)*450/act.items.length);
			check.setZ(i+101);
			check.setOtherCheck(checks);
			// tag keeps the tier index so update can map a touched check back to act.items and
			// activity.get.
			check.tag = i;
			// The first tier is selected and its rewards are drawn at start.
			if (i==0) {
				check.clickBox();
				updateItem(act.items[i], activity.get[i]);
			}
			checks.add(check);
		}
		
		// find runs after setup, and when LActive.findpay reports success it redraws tier 0.
		RV.rTask.SetMainEvent(find);
	}
	
	@Override
	public void update() {
		bar.update();
		scene.stop = false;
		
		button.update();
		if (button.isClick()) {
			RV.rTask.SetMainEvent(event);
			return;
		}
		for(ICheck check : checks){
			check.update();
			// Returning after a tier change skips the pay button and the reward updates for this
			// frame.
			if (check.mouseOn) {
				int i = (Integer)check.tag;
				index = i;
				updateItem(act.items[i], activity.get[i]);
				return;
			}
		}
		
		pay.update();
		if (pay.isClick()) {
			scene.dispose();
			IVal.scene = new SPay();
			return;
		}
		
		if (item!=null) {
			for (int i=0;i<item.length;i++) {
				if (item[i]!=null) {
					item[i].update();
				}
			}
		}
	}
	public void updateItem(DActivityCof.actItem.actIt act,int get){
		if (item!=null) {
			for (int i=0;i<item.length;i++) {
				if (item[i]!=null) {
					item[i].dispose();
					item[i] = null;
				}
			}
			item = null;
		}
		// The previous reward items are disposed above, then one LItem per reward id is laid out
		// 85 pixels apart.
		item = new LItem[act.id.length];
		for (int i=0;i<item.length;i++) {
			item[i] = new LItem(act.id[i], 0, 60 + i * 85, 735, 120);
			item[i].drawNum(act.num[i]);
		}
		// get 0 with spending at or above the tier cost shows the claimable bs[0]/bs[1], get 0
		// below it shows the locked bs[2], and get 1 shows the claimed bs[3]; any other get value
		// leaves the image as it was.
		if (get==0&&activity.cost>=act.cost) {
			button.setBitmap(bs[0], bs[1], false);
		}else if(get==0){
			button.setBitmap(bs[2], bs[2], false);
		}else if(get==1){
			button.setBitmap(bs[3], bs[3], false);
		}
	}

	@Override
	public void dispose() {
		pay.dispose();
		back.dispose();
		button.dispose();
		draw.dispose();
		bar.dispose();
		bs[0].recycle();
		bs[1].recycle();
		bs[2].recycle();
		bs[3].recycle();
		for (ICheck check : checks) {
			check.dispose();
		}
		if (item!=null) {
			for (int i=0;i<item.length;i++) {
				if (item[i]!=null) {
					item[i].dispose();
					item[i] = null;
				}
			}
			item = null;
		}
		checks.clear();
		checks = null;
		bs = null;
	}
	
	RT.Event find = new RT.Event() {
		boolean found;
		@Override
		public boolean SEvent() {
			found = LActive.findpay();
			return false;
		}
		@Override
		public boolean EEvent() {
			if (found) {
				updateItem(act.items[0], activity.get[0]);
			}
			return false;
		}
	};
	RT.Event event = new RT.Event() {
		boolean done;
		@Override
		public boolean SEvent() {
			// Claims the tier last selected in update, which is not necessarily the first.
			done = LActive.apay(act.id,index);
			return false;
		}
		@Override
		public boolean EEvent() {
			if (done) {
				MainActivity.ShowToast("领取成功！");
				// The user record is reloaded after a successful claim so later updateItem calls
				// see the new get flags.
				activity = RV.User.findActivity(act.id);
				if (activity==null) {
					activity = new DActivity(act.items.length);
				}
				button.setBitmap(bs[3], bs[3], false);
			}
			return false;
		}
	};
}
