/*
 * Shows a recharge-reward activity panel: init builds the title, countdown, amount recharged, a
 * scrollbar and one selectable check per reward tier from the act set through setAct, which must
 * be called before init. update runs once per frame: hovering a check redraws that tier's reward
 * items, the pay button swaps the scene for SPay, and clicking the claim button hands the shared
 * event to the task runner. The event claims the tier stored in index and refreshes the user's
 * activity record.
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

public class AActivityA extends ABase{//充值回馈

	SActivity scene;
	IButton button,pay;
	DActivity activity;
	ISprite back,draw;
	Bitmap[]bitmaps;
	List<ICheck>checks;
	IScrollbar bar;
	int index;
	LItem item[];
	
	public AActivityA(){}
	DActivityCof.actItem act;
	public void setAct(DActivityCof.actItem act)
	{
		this.act=act;
	}
	@Override
	public void init(SActivity scene,IViewport vp)
	{
		this.scene=scene;
		// Falls back to a fresh DActivity sized to the tier count, so cost and get[] can be read
		// later without null checks.
		activity=RV.User.findActivity(this.act.id);
		if(activity==null){
			activity=new DActivity(this.act.items.length);
		}

		back=new ISprite(RF.loadBitmap("activity/pay_back.png"),vp);
		back.x=-2;back.y=192;
		bitmaps=new Bitmap[]{
				RF.loadBitmap("activity/get_0.png"),
				RF.loadBitmap("activity/get_1.png"),
				RF.loadBitmap("activity/get_2.png"),
				RF.loadBitmap("activity/alreadyget_0.png")
		};
		button=new IButton(bitmaps[0],bitmaps[1],"",vp,false);
		button.setX(140);button.setY(650);button.setZ(5);
		pay=new IButton(RF.loadBitmap("activity/gotopay_0.png"),
				RF.loadBitmap("activity/gotopay_1.png"),
				"",vp,false);
		pay.setX(400);pay.setY(200);pay.setZ(5);
		
		//initial		
		Paint paint=new Paint();
		paint.setTextSize(22);
		int value=0;
		String str=act.name;
		int w=IFont.GetWidth(str, paint);
		draw=new ISprite(IBitmap.CBitmap(vp.width, 360), vp);
		// The title is centred using a width measured at text size 22, matching the \s[22] tag in
		// the drawn string.
		draw.drawText(RF.getSColor()+"\\s[22]"+str, (vp.width-w)/2,16);
		str=act.msg;
		draw.drawText(RF.getSColor()+"\\s[16]"+str,30,60,true,460);
		
		// String concatenation appends a "0" digit only when cost is positive: cost 5 shows "50",
		// cost 0 shows "0".
		draw.drawText(RF.getSColor()+"\\s[14]已充值："+activity.cost+(activity.cost>0?"0":""),270,198);
		// Remaining seconds split into days, hours and minutes: t = 90061 gives 1 day, 25 - 24 = 1
		// hour and 1501 - 1500 = 1 minute.
		int t=(int) (act.eTime-RV.time);
		int day=t/60/60/24;
		int hour=t/60/60-(day*24);
		int min=t/60-(t/60/60*60);
		
		draw.drawText(RF.getSColor()+"\\s[14]活动倒计时："+day+"天"+hour+"小时"+min+"分",15,198);

		draw.updateBitmap();
		//itemlist
		index=0;
		bar=new IScrollbar(RF.loadBitmap("activity/paybar_0.png"),
				RF.loadBitmap("activity/paybar_1.png")
				,0,this.act.items[this.act.items.length-1].cost);
		bar.dir=3;
		// Counts tiers whose cost is strictly below the amount recharged: tiers 10, 30, 60 with
		// cost 30 give value 1.
		value=0;//项目数
		for(int i=0;i<this.act.items.length;i++)
		{
			if(activity.cost>this.act.items[i].cost)
				value=i+1;
		}
		bar.setValue(value,act.items.length);
		bar.setZ(100);bar.setX(395);bar.setY(450);

		checks=new ArrayList<ICheck>();
		for(int i=0;i<this.act.items.length;i++)
		{
			ICheck ck;
			if(activity.cost<=this.act.items[i].cost)
				ck=new ICheck(RF.loadBitmap("activity/paytext1_1.png"),
						RF.loadBitmap("activity/paytext0_1.png")," ",null,false);
			else ck=new ICheck(RF.loadBitmap("activity/paytext1_0.png"),
					RF.loadBitmap("activity/paytext0_0.png")," ",null,false);
			// Appends the digit "0" as text, so a tier cost of 30 is shown as "300".
			ck.drawTitle("\\s[14]"+this.act.items[i].cost+0, 15,6);
			// Tiers stack upward from y = 900: with three tiers they sit at 750, 600 and 450.
			ck.setX(425);ck.setY(900-(i+1)*450/act.items.length);ck.setZ(101+i);
			// Passing the shared list groups the checks together.
			ck.setOtherCheck(checks);
			ck.tag=i;
			// The first tier starts selected with its rewards shown, matching index 0.
			if(i==0){
				ck.clickBox();
				this.updateItem(this.act.items[i],activity.get[i]);
			}
			checks.add(ck);
		}
		
	}
	/**
	 * SEvent keeps the claim result in e so EEvent can show the toast, reload the record and
	 * switch the button to the already-claimed image.
	 */
	RT.Event event=new RT.Event(){
		boolean e;
		@Override
		public boolean SEvent() {
			this.e= LActive.apay(act.id, AActivityA.this.index);//领取
			return false;
		}

		@Override
		public boolean EEvent() {
			if(this.e){
				MainActivity.ShowToast("领取成功！");
				activity=RV.User.findActivity(act.id);//如果没有会生成null
				if(activity==null){
					activity=new DActivity(act.items.length);
				}
				AActivityA.this.button.setBitmap(bitmaps[3],bitmaps[3],false);
			}
			return false;
		}
		
	};

	@Override
	public void update() {
		this.bar.update();
		scene.stop=false;
		button.update();
		// The first hovered check wins and returns early, so pay and reward items are not updated
		// in that frame.
		if(!button.isClick()){
			for(ICheck ck:checks){
				ck.update();
				if(ck.mouseOn){
					//处理
					int i=(Integer)ck.tag;
					index=i;
					this.updateItem(act.items[i],activity.get[i]);
					return;
				}
			}
			pay.update();//充值
			if(pay.isClick()){
				scene.dispose();//处理
				IVal.scene=new SPay();
				return;
			}if(item!=null)
			for(int i=0;i<item.length;i++)
			{
				if(item[i]!=null)item[i].update();
			}
		}else {
			// A click on the claim button passes the event to RV.rTask instead of running the
			// claim here.
			RV.rTask.SetMainEvent(event);
		}
	}
	/**
	 * 绘制充值奖励
	 * @param actItem
	 * @param get 0未领取 1已领取
	 */
	public void updateItem(DActivityCof.actItem.actIt actItem,int get)
	{
		int i;
		if(item!=null)
		{
			for( i=0;i<item.length;i++)
			{
				if(item[i]!=null){item[i].dispose();item[i]=null;}
			}item=null;
		}
		// Reward icons are laid out left to right 85 apart from x = 60, so the third one sits at
		// 230.
		item=new LItem[actItem.id.length];
		for(i=0;i<actItem.id.length;i++)
		{
			item[i]=new LItem(actItem.id[i],0,60+i*85,735,120);
			item[i].drawNum(actItem.num[i]);
		}
		// Claimable images only when unclaimed and the recharge reaches the tier cost; unclaimed
		// but short shows get_2 for both states; a get value other than 0 or 1 leaves the button
		// as it was.
		if(get==0&&activity.cost>=actItem.cost){//已充且足够
			button.setBitmap(bitmaps[0],bitmaps[1],false);
		}else if(get==0)//已充未足够
			button.setBitmap(bitmaps[2],bitmaps[2],false);
		else if(get==1)
			button.setBitmap(bitmaps[3],bitmaps[3],false);
	}

	@Override
	public void dispose()
	{
		pay.dispose();back.dispose();button.dispose();draw.dispose();bar.dispose();
		// The four claim-button bitmaps were loaded in init, so they are recycled here after the
		// button is disposed.
		bitmaps[0].recycle();bitmaps[1].recycle();bitmaps[2].recycle();bitmaps[3].recycle();
		for(ICheck ck:checks){
			ck.dispose();
		}
		if(item!=null){
			for(int i=0;i<item.length;i++)
			{
				if(item[i]!=null){item[i].dispose();item[i]=null;}
			}item=null;
		}
		checks.clear();checks=null;
		bitmaps=null;
	}
}
