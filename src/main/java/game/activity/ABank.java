/*
 * Shows the growth fund: a one-time invest button, a pay shortcut, and a scrollable list of level
 * milestones, each with a gem reward and a claim button. init loads the shared button images into
 * bs, draws the header, and builds one 85-pixel row per entry in RV.bank.banks inside a child
 * viewport. update handles scrolling first, then the pay, invest and claim taps, which run the
 * open or event tasks. Their EEvent callbacks swap button images when the request succeeds.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DBank;
import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SBase;
import game.scene.SPay;

public class ABank extends ABase {
	SBase scene;
	IButton buy;
	IButton pay;
	ISprite draw;
	IViewport vm;
	
	ISprite[] lbs;
	IButton[] lqs;
	
	int endPos;
	int index;
	
	/**
	 * Image slots: 0 and 1 claimable, 2 level not reached, 3 claimed, 4 and 5 invest, and 6 a
	 * grayscale copy of 4 for an invest button that can no longer be used. dispose recycles all
	 * seven.
	 */
	Bitmap[] bs;
	
	@Override
	public void init(SActivity scene, IViewport viewport) {
		this.scene = scene;
		bs = new Bitmap[7];
		bs[0] = RF.loadBitmap("activity/get_0.png");
		bs[1] = RF.loadBitmap("activity/get_1.png");
		bs[2] = RF.loadBitmap("activity/get_2.png");
		bs[3] = RF.loadBitmap("activity/alreadyget_0.png");
		bs[4] = RF.loadBitmap("activity/invest_0.png");
		bs[5] = RF.loadBitmap("activity/invest_0.png");
		bs[6] = IBitmap.toGrayscale(bs[4], false);

		Paint p = new Paint();
		p.setTextSize(22);
		String text = "成长福利";
		int wd = IFont.GetWidth(text, p);
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 360), viewport);
		draw.drawText(RF.getSColor()+"\\s[22]"+text, (viewport.width-wd)/2, 16);
		p.setTextSize(16);
		text = "VIP2及以上可参与投资";
		wd = IFont.GetWidth(text, p);
		draw.drawText(RF.getSColor()+"\\s[16]"+text, (viewport.width-wd)/2, 70);
		
		text = "每达到一定等级可获得一次返利";
		wd = IFont.GetWidth(text, p);
		draw.drawText(RF.getSColor()+"\\s[16]"+text, (viewport.width-wd)/2, 95);
		
		text = "最高可获得10倍返利";
		wd = IFont.GetWidth(text, p);
		draw.drawText(RF.getSColor()+"\\s[16]"+text, (viewport.width-wd)/2, 120);
		draw.drawRect(new Rect(0, 248, viewport.width,250), RF.getUColor());
		draw.drawBitmap(RF.loadBitmap("activity/moneywords.png"), 240, 208,true);
		draw.updateBitmap();
		
		pay = new IButton(RF.loadBitmap("activity/pay_0.png"),RF.loadBitmap("activity/pay_1.png"), "", viewport, false);
		pay.setZ(10);
		pay.setX(120);
		pay.setY(195);
		//投资按钮
		if (RV.User.openBank==1) {
			// openBank 1 means the user has already invested, so the button shows the gray image
			// for both states.
			buy = new IButton(bs[6],bs[6], "", viewport, false);
		}else {
			buy = new IButton(bs[4],bs[5], "", viewport, false);	
		}
		buy.setZ(10);
		buy.setX(10);
		buy.setY(195);
		
		// Rows scroll in a child viewport that starts 250 pixels below the panel, under the
		// divider drawn at 248-250, and stops 10 pixels above the panel's bottom.
		vm = new IViewport(viewport.x,viewport.y+250, viewport.width, viewport.height - 260);
		vm.setZ(100);
		lbs = new ISprite[RV.bank.banks.length];
		lqs = new IButton[RV.bank.banks.length];
		IFont font = new IFont(RF.loadBitmap("pay/num.png"));
		for(int i=0;i<RV.bank.banks.length;i++){
			DBank.bank bank = RV.bank.banks[i];
			//底图
			ISprite lb = new ISprite(IBitmap.CBitmap(vm.width, 85), vm);
			lb.drawRect(new Rect(0, 83, lb.width,85), RF.getUColor());//底色
			
			String txt = RF.getSColor()+"\\s[18]"+bank.lv+"级可领取：";
			lb.drawText(txt, 15, 30);
			lb.drawNum(font, bank.gem,115,30);
			// The gem icon follows the number at 20 pixels per digit; 1000 gems has 4 digits,
			// which puts the icon at 195.
			lb.drawBitmap(RF.loadBitmap("activity/zuan.png"),
					(bank.gem+"").length() * 20 +115, 30,true);
			
			lb.setZ(i);
			lb.updateBitmap();
			lb.y = i*85;
			lbs[i] = lb;
			
			//领取按钮
			IButton lq;
			// jijing[i] 1 means row i was already claimed. Otherwise the button looks active only
			// once the level reaches the row's level.
			if (RV.User.timesAction.jijing[i]==1){
			    lq = new IButton(bs[3],bs[3], "", vm, false);
			}else{
				if (RV.User.level>=bank.lv) {
					lq = new IButton(bs[0],bs[1], "", vm, false);
				}else {
					lq = new IButton(bs[2],bs[2], "", vm, false);
				}
			}
			lq.setZ(i+10);
			lq.setX(370);
			lq.setY(i*85+22);
			lqs[i] = lq;
		}
		font.dispose();
		// endPos is the scroll limit: total row height minus the visible height. For example, 10
		// rows (850) in a 600-pixel viewport give 250, and the value is negative when all rows
		// fit.
		endPos = lbs.length * 85 - vm.height;
	}
	
	@Override
	public void update() {
		// When either scroll helper returns true, the rest of the frame, including every button,
		// is skipped.
		if(RF.move_bar(vm, endPos)) return;
		if(RF.auto_bar(vm, endPos)) return;
		
		pay.update();
		if (pay.isClick()) {
			scene.dispose();
			IVal.scene = new SPay();
			return;
		}
		buy.update();
		// Investing is offered only before the first investment. The gem check comes before the
		// VIP check, so a user short on both sees only the gem message.
		if (buy.isClick()&&RV.User.openBank==0) {
			if (RV.User.gem<1000) {
				MainActivity.ShowToast("钻石不足");
			}else if (RV.User.vipLevel<2) {
				MainActivity.ShowToast("投资需要VIP2");
			}else {
				RV.rTask.SetMainEvent(open);
			}
		}
		for(int i=0;i<lqs.length;i++){
			lqs[i].update();
			if (lqs[i].isClick()) {
				if (RV.User.openBank==0) {
					MainActivity.ShowToast("您还没有投资");
				}else if (RV.User.timesAction.jijing[i]==0&&RV.User.level>=RV.bank.banks[i].lv) {
					// index carries the row to event, which claims it and then updates that row's
					// button.
					index = i;
					RV.rTask.SetMainEvent(event);
				}
			}
		}
	}

	@Override
	public void dispose() {
		for(int i=0;i<bs.length;i++){
			bs[i].recycle();
		}
		bs = null;
		for(int i=0;i<lbs.length;i++){
			lbs[i].dispose();
			lqs[i].dispose();
		}
		lbs = null;
		lqs = null;
		vm.dispose();
		pay.dispose();
		buy.dispose();
		draw.dispose();
	}
	RT.Event event = new RT.Event() {
		boolean done;
		@Override
		public boolean SEvent() {
			done = LActive.bank(index);
			return false;
		}
		@Override
		public boolean EEvent() {
			if (done) {
				lqs[index].setBitmap(bs[3], bs[3], false);
				MainActivity.ShowToast("领取成功！");
			}
			return false;
		}
	};
	RT.Event open = new RT.Event() {
		boolean done;
		@Override
		public boolean SEvent() {
			done = LActive.bankOpen();
			return false;
		}
		@Override
		public boolean EEvent() {
			if (done) {
				// On success the invest button turns gray for both states, matching what init
				// shows once openBank is 1.
				buy.setBitmap(bs[6], bs[6], false);
				MainActivity.ShowToast("投资成功");
			}
			return false;
		}
	};
}
