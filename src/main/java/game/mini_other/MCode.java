/*
 * Shows a modal code-redemption dialog. init builds a mask, a panel, a close button, a text strip
 * for the code and a submit button, and update routes taps among them. Typed text arrives through
 * the shared RV.eNumber field, which update polls and copies into code. Submitting queues an event
 * on RV.rTask. Its first phase looks the code up with LActive.code, and its second phase hands any
 * non-null result to MGet, which then takes input until it is done.
 */
package game.mini_other;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DGet;
import game.logic.LActive;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MCode extends MBase {
    IButton close, button;
    ISprite back, input;
    ISprite mask;
    String code;
    MGet mGet;
    public void init() {
        mask = RF.makerMask(999);
        mask.fade(0,1,20);
        back = new ISprite(RF.loadBitmap("self/code_back.png"));
        back.setZ(1000);back.setXY((540 - back.width) / 2, (960 - back.height) / 2);
        close = new IButton(RF.loadBitmap("self/close_1.png"),
                RF.loadBitmap("self/close_0.png"));
        close.setZ(1001);close.setX(450);close.setY(back.y + 13);
        code = "";
        // Cleared here so that a value left over from another screen is not taken as the code on
        // the first update.
        RV.eNumber="";
        input = new ISprite(IBitmap.CBitmap(330,44));input.x=150;input.y=458;input.setZ(1002);
        updateInput();
        button = new IButton(RF.loadBitmap("self/get_0.png"),
                RF.loadBitmap("self/get_1.png"));
        button.setX((540 - button.width()) / 2);button.setY(530);button.setZ(1003);
        mGet = new MGet();
        rund = true;
    }
    public void updateInput(){
        input.clearBitmap();
        android.graphics.Paint p = new android.graphics.Paint();
        p.setTextSize(16);
        int w = IFont.GetWidth(code,p);
        // The text is centred using a width measured at size 16, which matches the size tag. With
        // the 330-wide strip and a 90-pixel text, x is (330 - 90) / 2 = 120.
        input.drawText(RF.getSColor() + "\\s[16]" + code,(input.width - w)/2,10);
        input.updateBitmap();
    }
    RT.Event event = new RT.Event(){
        DGet e;
        @Override
        public boolean SEvent() {
            e = LActive.code(code);
            return false;
        }

        @Override
        public boolean EEvent() {
            if(e!=null){
                mGet.init(e,"兑换码物品领取成功");
            }
            return false;
        }
    };
    @Override
    public boolean update() {
        if(!rund)return false;
        // MGet is checked first, so while the reward popup is open the buttons below it do not
        // react.
        if(mGet.update())return true;
        close.update();
        if(close.isClick()){
            dispose();
            return true;
        }
        button.update();
        if(button.isClick()){
            RV.rTask.SetMainEvent(event);
        }
        if(input.isSelected() && IInput.OnTouchUp){
            MainActivity.ShowNum("请输入兑换码");
        }
        if(!RV.eNumber.equals("")){
            code = RV.eNumber;
            RV.eNumber="";
            updateInput();
        }
        return true;
    }

    public void dispose() {
        back.dispose();
        mask.disposeMin();
        button.dispose();
        input.dispose();
        close.dispose();
        rund = false;
    }
}
