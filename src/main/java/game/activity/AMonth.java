/*
 * Builds the month-card activity panel for two cards. Each card has a timestamp (RV.User.mCard or
 * mCardMin), treated as the start of a 30-day term, and a claimable flag (mCardL or mCardMinL).
 * init draws the description and each card's remaining time, then picks the claim, grayed or buy
 * images for each button. update polls the buttons: a claimable card queues the shared RT.Event
 * with type 1 or 2, an inactive card switches to the payment scene, and an active card with
 * nothing to claim ignores the click.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SBase;
import game.scene.SPay;

public class AMonth extends ABase {

	IButton monthCardButton;
	IButton miniCardButton;
	Bitmap[] bitmaps;
	ISprite back;
	ISprite draw;
	
	boolean hasMonthCard;
	boolean hasMiniCard;
	
	SBase scene;
	
	@Override
	public void init(SActivity scene, IViewport viewport) {
		this.scene = scene;
		
		back = new ISprite(RF.loadBitmap("activity/monthcard_back.png"), viewport);
		back.x = 18;
		back.y = 190;
		
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 600), viewport);
		Paint p = new Paint();
		p.setTextSize(22.0f);
		String str = "月卡";
		int w = IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor() + "\\s[22]" + str, (viewport.width - w) / 2, 16);
		draw.drawText(RF.getSColor() + "\\s[16]活动时间：无限制", 20, 65);
		draw.drawText(RF.getSColor() + "\\s[16]活动内容：", 20, 95);
		draw.drawText(RF.getSColor() + "\\s[16]凡在活动中购买月卡的用户，30日内每日均可领取钻石。\\n全部领取最多返利\\c[255,0,0]20" + RF.getSColor() + "倍！璀璨卡和星光卡可同时开通！", 20, 115);
		
		// Remaining seconds are mCard + 30 days - RV.time; zero or negative means the card is not
		// active. Example: 90061 seconds give 90061 / 60 = 1501 minutes and 25 hours, which shows
		// as 1 day, 25 - 24 = 1 hour and 1501 - 25 * 60 = 1 minute.
		int time = RV.User.mCard - (int)(RV.time - 30 * 24 * 60 * 60);
		if(time > 0) {
			int day = time / 60 / 60 / 24;
			int hour = time / 60 / 60 - day * 24;
			int min = time / 60 - time / 60 / 60 * 60;
			draw.drawText(RF.getSColor() + "\\s[18]剩余时间:" + day + "天" + hour + "小时" + min + "分", 265, 335);
			hasMonthCard = true;
		} else {
			draw.drawText(RF.getSColor() + "\\s[18]剩余时间:未开通", 265, 335);
		}
		
		draw.drawText(RF.getSColor() + "\\s[16]购买立即获得100钻石\\n持续30天，每天领取60钻石", 25, 530);
		
		// The same computation is done for the second card, whose status is drawn at x 25, in the
		// column of the button at x 75.
		time = RV.User.mCardMin - (int)(RV.time - 30 * 24 * 60 * 60);
		if(time > 0) {
			int day = time / 60 / 60 / 24;
			int hour = time / 60 / 60 - day * 24;
			int min = time / 60 - time / 60 / 60 * 60;
			draw.drawText(RF.getSColor() + "\\s[18]剩余时间:" + day + "天" + hour + "小时" + min + "分", 25, 335);
			hasMiniCard = true;
		} else {
			draw.drawText(RF.getSColor() + "\\s[18]剩余时间:未开通", 25, 335);
		}
		
		draw.drawText(RF.getSColor() + "\\s[16]购买立即获得300钻石\\n持续30天，每天领取200钻石", 265, 530);
		
		draw.updateBitmap();
		
		bitmaps = new Bitmap[6];
		bitmaps[0] = RF.loadBitmap("activity/buy_0.png");
		bitmaps[1] = RF.loadBitmap("activity/buy_1.png");
		bitmaps[2] = RF.loadBitmap("activity/get_0.png");
		bitmaps[3] = RF.loadBitmap("activity/get_1.png");
		bitmaps[4] = IBitmap.toGrayscale(bitmaps[2], false);
		bitmaps[5] = IBitmap.toGrayscale(bitmaps[2], false);
		
		Bitmap[] bs = new Bitmap[2];
		// Claimable takes priority over active. An active card that is not claimable gets the
		// grayscale pair, and a card that is not active gets the buy images.
		if(RV.User.mCardL == 1) {
			bs[0] = bitmaps[2];
			bs[1] = bitmaps[3];
		} else if(hasMonthCard) {
			bs[0] = bitmaps[4];
			bs[1] = bitmaps[5];
		} else {
			bs[0] = bitmaps[0];
			bs[1] = bitmaps[1];
		}
		
		monthCardButton = new IButton(bs[0], bs[1], "", viewport, false);
		monthCardButton.setX(330);
		monthCardButton.setY(590);
		monthCardButton.setZ(10);
		
		bs = new Bitmap[2];
		if(RV.User.mCardMinL == 1) {
			bs[0] = bitmaps[2];
			bs[1] = bitmaps[3];
		} else if(hasMiniCard) {
			bs[0] = bitmaps[4];
			bs[1] = bitmaps[5];
		} else {
			bs[0] = bitmaps[0];
			bs[1] = bitmaps[1];
		}
		
		miniCardButton = new IButton(bs[0], bs[1], "", viewport, false);
		miniCardButton.setX(75);
		miniCardButton.setY(590);
		miniCardButton.setZ(10);
	}

	RT.Event event = new RT.Event() {
		
		boolean hasReward;
		@Override
		public boolean SEvent() {
			hasReward = LActive.getMonth(type);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(hasReward) {
				MainActivity.ShowToast("钻石领取成功");
				// type tells which of the two buttons gets the claimed look.
				if(type == 1) {
					monthCardButton.setBitmap(bitmaps[4], bitmaps[5], false);
				} else if(type == 2){
					miniCardButton.setBitmap(bitmaps[4], bitmaps[5], false);
				}
			}
			return false;
		}
	};
	
	int type;
	@Override
	public void update() {
		monthCardButton.update();
		if(monthCardButton.isClick()) {
			if(RV.User.mCardL == 1) {
				// type is set before the event is queued, so SEvent passes 1 for this card to
				// getMonth.
				type = 1;
				RV.rTask.SetMainEvent(event);
			} else if(!hasMonthCard) {
				// The activity scene is disposed before the payment scene replaces it in
				// IVal.scene.
				scene.dispose();
				IVal.scene = new SPay();
			}
		} else {
			// The second button is only updated on frames where the first one was not clicked, so
			// each frame handles at most one card.
			miniCardButton.update();
			if(miniCardButton.isClick()) {
				if(RV.User.mCardMinL == 1) {
					type = 2;
					RV.rTask.SetMainEvent(event);
				} else if(!hasMiniCard) {
					scene.dispose();
					IVal.scene = new SPay();
				}
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		monthCardButton.disposeMin();
		miniCardButton.disposeMin();
		
		// All six bitmaps, including the grayscale copies, are recycled after both buttons are
		// disposed.
		for(int i = 0; i < bitmaps.length; i++) {
			bitmaps[i].recycle();
		}
		bitmaps = null;
	}

}
