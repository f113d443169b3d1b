/*
 * Lets the user enter a redemption code and claim its rewards. Text arrives in RV.eNumber and is
 * copied into code, then redrawn on the input bar. The claim button runs event, which sends code
 * to LActive.code. A non-null result is shown by mGet, which takes over updates until it finishes.
 */
package game.activity;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LActive;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

public class ACode extends ABase {
	SActivity scene;
	IButton button;
	ISprite draw;
	MGet mGet;
	ISprite input;
	String code;
	
	@Override
	public void init(SActivity scene, IViewport vm) {
		this.scene = scene;
		code = "";
		// Clearing RV.eNumber here drops any text left from an earlier prompt so it is not taken
		// as the code.
		RV.eNumber = "";
		input = new ISprite(IBitmap.CBitmap(342, 44), vm);
		input.x = (vm.width-input.width)/2;
		input.y = 320;
		input.setZ(1);
		updateInput();
		
		button = new IButton(RF.loadBitmap("activity/lingqu_0.png"),RF.loadBitmap("activity/lingqu_1.png"), "", vm, false);
		button.setX((vm.width-button.width())/2);
		button.setY(390);
		button.setZ(5);

		Paint p = new Paint();
		p.setTextSize(22);
		String text = "兑换码";
		int wd = IFont.GetWidth(text, p);
		draw = new ISprite(IBitmap.CBitmap(444,360), vm);
		draw.drawText(RF.getSColor2()+"\\s[22]"+text, (444-wd)/2, 16);
		p.setTextSize(16);
		text = "输入兑换码就有超级礼包等你来拿~";
		wd = IFont.GetWidth(text, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+text, (444-wd)/2, 100);
		draw.updateBitmap();
		
		mGet = new MGet();
	}
	public void updateInput(){
		input.clearBitmap();
		input.drawBitmap(RF.loadBitmap("activity/cdkey_bar.png"), 0,0,true);
		Paint p = new Paint();
		p.setTextSize(16);
		String text = code;
		int wd = IFont.GetWidth(text, p);
		input.drawText(RF.getSColor2()+"\\s[16]"+text, (input.width-wd)/2, 10);
		input.updateBitmap();
	}
	@Override
	public void update() {
		// While mGet is showing a result its update returns true and the panel ignores input.
		if (!mGet.update()) {
			scene.stop = false;
			button.update();
			if (button.isClick()) {
				RV.rTask.SetMainEvent(event);
			}
			if (input.isSelected()&&IInput.OnTouchUp) {
				MainActivity.ShowNum("请输入兑换码");
			}
			// RV.eNumber is cleared after copying so the same text is applied only once.
			if (!RV.eNumber.equals("")) {
				code = RV.eNumber;
				RV.eNumber = "";
				updateInput();
			}
		}
	}

	@Override
	public void dispose() {
		button.dispose();
		draw.dispose();
		input.dispose();
	}
	RT.Event event = new RT.Event() {
		DGet result;
		@Override
		public boolean SEvent() {
			result = LActive.code(code);
			return false;
		}
		@Override
		public boolean EEvent() {
			if (result!=null) {
				mGet.init(result, "兑换码物品领取成功");
				// stop stays true while the reward popup is open; update sets it back to false
				// once mGet.update returns false.
				scene.stop = true;
			}
			return false;
		}
	};
}
