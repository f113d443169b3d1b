/*
 * Shows a one-time pay-gift panel with eight rewards in two rows of four. Its button uses the
 * claim art when RV.User.fp is 1 and the go-to-pay art otherwise. init lays out the sprites and
 * names, update handles the close click, then the button, then the item icons, and dispose
 * releases them all. A claim runs through rEvent: SEvent stores the result of LActive.fp, and
 * EEvent, on success, shows a toast with the new RV.User.itemMax and disposes the panel.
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

public class MFirstPay extends MBase {
	
	ISprite mask, back,draw;
	IButton close;
	IButton button;
	LItem[] items;
	
	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);

		back = new ISprite(RF.loadBitmap("firstpay/firstpay_back.png"));
		back.setZ(1000);
		back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

		close = new IButton(RF.loadBitmap("firstpay/firstpay_cancel_0.png"), RF.loadBitmap("firstpay/firstpay_cancel_1.png"));
		close.setZ(1001);
		close.setX(460);
		close.setY(back.y + 15);
		
		if(RV.User.fp==1){
			button = new IButton(RF.loadBitmap("firstpay/get_0.png"), RF.loadBitmap("firstpay/get_1.png"));
		}else{
			button = new IButton(RF.loadBitmap("firstpay/gotopay_0.png"), RF.loadBitmap("firstpay/gotopay_1.png"));
		}

		button.setX(280);
		button.setY(730);
		button.setZ(1002);
		
		items = new LItem[8];
		// The id, count and type table works as in the daily panel; here id 1326 has type 1
		// (equipment), and ids 11 and 21 have type 2 (gems).
		int[][] ids = new int[][]{
			{1326,2025,70,71,80,13,11,21},  //id
			{1,1,50,2,200,3,1,1},  //个数
			{1,0,0,0,0,0,2,2},      //类型
		};
		draw = new ISprite(IBitmap.CBitmap(520, 200));
		Paint p = new Paint();
		p.setTextSize(12);
		String s = "";
		for(int i=0;i<items.length;i++){
			// With eight entries, i/4 starts a second row: item 5 gets x = 1*88+167 = 255 and adds
			// 100 to the row value.
			items[i] = new LItem(ids[0][i], ids[2][i], (i%4)*88+167, (i/4)*100 + 500,1050);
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
			// The text y uses the same i/4 row step of 100 inside the 200-px-tall draw bitmap, so
			// both rows of names fit.
			draw.drawText("\\s[12]" + RF.getLC(lv) + s, items[i].getX()+(72-w)/2, (i/4)*100);
		}
		draw.updateBitmap();
		draw.setZ(1060);
		draw.x = 0;
		draw.y = 575;
		rund = true;
	}

	RT.Event rEvent = new RT.Event() {
		
		boolean e;

		@Override
		public boolean SEvent() {
			e = LActive.fp();
			return false;
		}

		@Override
		public boolean EEvent() {
			if(e){
				// itemMax is read in EEvent, after LActive.fp has run in SEvent, so the toast
				// shows the value from after the claim.
				MainActivity.ShowToast("成功领取首冲礼包\n背包已扩大至"+RV.User.itemMax+"格");
				MFirstPay.this.dispose();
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
			// Any fp value other than 1 sends the player to pay: RV.isShowPay is set and the panel
			// closes.
			if(RV.User.fp==1){
				RV.rTask.SetMainEvent(rEvent);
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
