/*
 * Builds the lifetime-card activity panel. init draws the static description and the card status
 * onto one sprite, and picks the action button's images from RV.User.mCardAllL. update turns a
 * button click into one of three actions: a switch to the payment scene, a claim request, or a
 * toast. A claim goes through the anonymous RT.Event: its SEvent stores the LActive.getMonth
 * result, and its EEvent later reads that result to gray out the button.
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

public class AForever extends ABase {

	ISprite back;
	ISprite draw;
	IButton button;
	Bitmap[] bitmaps;
	
	boolean hasCard;
	
	SBase scene;
	
	@Override
	public void init(SActivity scene, IViewport viewport) {
		this.scene = scene;
		
		back = new ISprite(RF.loadBitmap("activity/forevercard_back.png"), viewport);
		// Centers the backdrop horizontally; the text sprite and the button use fixed coordinates
		// instead.
		back.x = (viewport.width - back.width) / 2;
		back.y = 320;
		
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 600), viewport);
		Paint p = new Paint();
		p.setTextSize(22.0f);
		String str = "月卡";
		// The width is measured at the same size as the \s[22] tag in the drawn string, so
		// (viewport.width - w) / 2 centers the title.
		int w = IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor() + "\\s[22]" + str, (viewport.width - w) / 2, 16);
		draw.drawText(RF.getSColor() + "\\s[16]活动时间：无限制", 20, 65);
		draw.drawText(RF.getSColor() + "\\s[16]活动内容：", 20, 95);
		draw.drawText(RF.getSColor() + "\\s[16]凡在活动中购买终身卡的用户\\n在游戏运营期内\\c[255,0,0]永久有效" + RF.getSColor() + "每日领取240钻石！", 20, 115);
		
		String hint;
		// Values 1 and 2 both count as an active card; below, 1 selects the claim images and 2 the
		// grayscale ones.
		if(RV.User.mCardAllL == 1 || RV.User.mCardAllL == 2) {
			hint = "终身卡已激活";
			hasCard = true;
		} else {
			hint = "未开通终身卡";
		}
		p.setTextSize(18.0f);
		w = IFont.GetWidth(hint, p);
		draw.drawText(RF.getSColor() + "\\s[18]" + hint, (viewport.width - w) / 2, 260);
		
		draw.updateBitmap();
		
		bitmaps = new Bitmap[6];
		bitmaps[0] = RF.loadBitmap("activity/buy_0.png");
		bitmaps[1] = RF.loadBitmap("activity/buy_1.png");
		bitmaps[2] = RF.loadBitmap("activity/get_0.png");
		bitmaps[3] = RF.loadBitmap("activity/get_1.png");
		// Grayscale copies of the normal claim image serve as both the idle and pressed states of
		// the disabled button.
		bitmaps[4] = IBitmap.toGrayscale(bitmaps[2], false);
		bitmaps[5] = IBitmap.toGrayscale(bitmaps[2], false);
		
		Bitmap[] bs = new Bitmap[2];
		if(RV.User.mCardAllL == 1) {
			bs[0] = bitmaps[2];
			bs[1] = bitmaps[3];
		} else if(RV.User.mCardAllL == 2) {
			bs[0] = bitmaps[4];
			bs[1] = bitmaps[5];
		} else {
			bs[0] = bitmaps[0];
			bs[1] = bitmaps[1];
		}
		
		button = new IButton(bs[0], bs[1], "", viewport, false);
		button.setX(195);
		button.setY(590);
		button.setZ(10);
	}

	RT.Event event = new RT.Event() {
		
		boolean hasReward;
		
		@Override
		public boolean SEvent() {
			// update sets type to 3 before queuing this event; the result is kept in hasReward for
			// EEvent to read.
			hasReward = LActive.getMonth(type);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(hasReward) {
				MainActivity.ShowToast("钻石领取成功");
				// Swaps in the grayscale pair so the button shows the claimed state without
				// rebuilding the panel.
				button.setBitmap(bitmaps[4], bitmaps[5], false);
			}
			return false;
		}
	};
	
	int type;
	@Override
	public void update() {
		button.update();
		if(button.isClick()) {
			if(RV.User.mCardAllL == 1) {
				// type must be set before the event is queued, because SEvent reads it when
				// calling getMonth.
				type = 3;
				RV.rTask.SetMainEvent(event);
			} else if(RV.User.mCardAllL == 2) {
				MainActivity.ShowToast("今日钻石已领取");
			} else {
				// The activity scene is disposed before the payment scene replaces it in
				// IVal.scene.
				scene.dispose();
				IVal.scene = new SPay();
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		button.disposeMin();
		
		// All six bitmaps, including the grayscale copies, are recycled here after the sprites and
		// the button are disposed.
		for(int i = 0; i < bitmaps.length; i++) {
			bitmaps[i].recycle();
		}
		bitmaps = null;
	}

}
