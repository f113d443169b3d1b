/*
 * Builds and runs a daily pay-gift panel. init creates a mask, a background, a close button, an
 * action button whose art depends on RV.User.dfp, and four reward icons whose names are drawn onto
 * one shared text sprite, then sets rund. update returns false until rund is set, then checks the
 * close button, the action button and the item icons in that order, stopping at the first click. A
 * click while dfp is 1 queues rEvent, whose SEvent stores the result of LActive.dfp and whose
 * EEvent, when that result is true, shows a toast and disposes the panel.
 */
package game.mini_main;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DEquipCof;
import game.data.DGemCof;
import game.data.DItemCof;
import game.logic.LActive;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MDFirstPay extends MBase {
	
	ISprite mask, back,draw;
	IButton close;
	IButton button;
	LItem[] items;
	
	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);

		back = new ISprite(RF.loadBitmap("firstpay/everydaypay_back.png"));
		back.setZ(1000);
		back.setXY((540 - back.width) / 2 + 15, (960 - back.height) / 2);

		close = new IButton(RF.loadBitmap("firstpay/firstpay_cancel_0.png"), RF.loadBitmap("firstpay/firstpay_cancel_0.png"));
		close.setZ(1001);
		close.setX(460);
		close.setY(back.y + 15);
		
		// dfp 0 shows the go-to-pay art, 1 the claim art and 2 the same claim art in grayscale;
		// update branches on the same three values.
		if(RV.User.dfp == 0){
			button = new IButton(RF.loadBitmap("firstpay/gotopay_0.png"), RF.loadBitmap("firstpay/gotopay_0.png"));
		}else if(RV.User.dfp == 1){
			button = new IButton(RF.loadBitmap("firstpay/get_0.png"), RF.loadBitmap("firstpay/get_0.png"));
		}else if(RV.User.dfp == 2){
			button = new IButton(IBitmap.toGrayscale(RF.loadBitmap("firstpay/get_0.png"), true), IBitmap.toGrayscale(RF.loadBitmap("firstpay/get_0.png"), true));
		}

		button.setX(170);
		button.setY(680);
		button.setZ(1002);
		
		items = new LItem[4];
		// Each column is one reward; the rows give id, count and a type code (0 item, 1 equipment,
		// 2 gem) that picks the config lookup in the loop below.
		int[][] ids = new int[][]{
			{80,23,70,82},  //id
			{100,3,30,2},  //个数
			{0,0,0,0},      //类型
		};
		draw = new ISprite(IBitmap.CBitmap(520, 100));
		Paint p = new Paint();
		p.setTextSize(14);
		String s = "";
		for(int i=0;i<items.length;i++){
			// i%4 and i/4 place the items in rows of four, 88 px apart: item 3 gets 3*88+40 = 304
			// with row offset 0.
			items[i] = new LItem(ids[0][i], ids[2][i], (i%4)*88+40, (i/4)*100 + 530,1050);
			items[i].drawNum(ids[1][i]);
			int lv = 0;
			if(ids[2][i]==0){
				DItemCof  ic = LItem.findItemCof(ids[0][i]);
				lv = ic.lv;
				s = ic.name; 
			}else if(ids[2][i]==1){
				DEquipCof ec = LItem.findEquipCof(ids[0][i]);
				lv = ec.lv;
				s = ec.name;
			}else if(ids[2][i]==2){
				DGemCof   gc = LItem.findGem(ids[0][i]);
				lv = gc.lv;
				s = gc.name; 
			}
			int w = IFont.GetWidth(s, p);
			// Each name is centred under a 72-px cell using the width measured with the same
			// size-14 Paint as the \s[14] tag; a 40-px name starts 16 px right of its item.
			draw.drawText("\\s[14]" + RF.getLC(lv) + s, items[i].getX()+(72-w)/2, (i/4)*100);
		}
		draw.updateBitmap();
		draw.setZ(1060);
		draw.x = 0;
		draw.y = 605;
		rund = true;
	}

	RT.Event rEvent = new RT.Event() {
		
		boolean e;

		@Override
		public boolean SEvent() {
			// e carries the result of LActive.dfp from SEvent to EEvent; if it stays false the
			// panel stays open.
			e = LActive.dfp();
			return false;
		}

		@Override
		public boolean EEvent() {
			if(e){
				MainActivity.ShowToast("成功领取每日首冲礼包");
				MDFirstPay.this.dispose();
			}
			return false;
		}
	};

	@Override
	public boolean update() {
		if (!rund)
			return false;

		
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		button.update();
		if(button.isClick()){
			if(RV.User.dfp==1){
				RV.rTask.SetMainEvent(rEvent);
			}else if(RV.User.dfp==2){
				MainActivity.ShowToast("礼包已领取");
			}else{
				RV.isShowPay = true;
				dispose();
			}
			return true;
		}
		
		for(int i=0;i<items.length;i++){
			items[i].update();
		}
		
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		button.dispose();
		for(int i=0;i<items.length;i++){
			items[i].dispose();
		}
		items = null;
		draw.dispose();
		rund = false;
	}
}
