/*
 * Lists every entry of a date chapter as a bar and replays one as a story when it is tapped. init
 * draws one bar per entry at 55-pixel steps, all above z 1999, so they cover the detail dialog. A
 * normal entry shows its name once dat.find reports it collected, and it replays only at VIP level
 * 9 or higher. The last entry uses the second bar image and colour, and it is named and playable
 * once nine entries are collected. A replay sets RV.isRember and RV.isDate, disposes the scene,
 * this list and the owning MDateDetail, and swaps IVal.scene to an SStory.
 */
package game.mini_other;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DMFrame;
import game.data.DTaskItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SBase;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

public class MDateRember extends MBase {
    ISprite back, draw;
    ISprite mask;
    MDateDetail mDetail;
    List<ISprite> buttons;
    IButton close;
    DMFrame.Chap chap;
    SBase scene;
    public void init(SBase sc,MDateDetail detail, DMFrame.Chap c) {
        scene = sc;
        mDetail = detail;
        chap = c;
        // A mask at z 1999 places this list over MDateDetail, whose layers start at 999.
        mask = RF.makerMask(1999);
        mask.fade(0, 1, 20);

        back = new ISprite(RF.loadBitmap("date/memory_back.png"));
        back.setZ(2001);
        back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

        close = new IButton(RF.loadBitmap("date/date_cancel_0.png"),
                RF.loadBitmap("date/date_cancel_1.png"));
        close.setZ(2002);
        close.setX(430);
        close.setY(back.y + 15);

        draw = new ISprite(IBitmap.CBitmap(back.width / 2, 200));
        draw.setXY(240, back.y + 50);
        draw.setZ(2050);

        buttons = new ArrayList<>();
        if(chap!=null){
            DTaskItem dat = RV.User.findDate(RV.User.choice, c.index);
            Bitmap b1 = RF.loadBitmap("date/memory_bar1.png");
            Bitmap b2 = RF.loadBitmap("date/memory_bar2.png");
            android.graphics.Paint p = new android.graphics.Paint();
            p.setTextSize(16);
            for(int i=0;i<chap.list.size();i++){
                ISprite s = new ISprite(IBitmap.CBitmap(b1.getWidth(), b1.getHeight()));
                if(i == chap.list.size()-1){
                    s.drawBitmap(b2,0,0,false);
                }else{
                    s.drawBitmap(b1,0,0,false);
                }
                DMFrame.data d = chap.list.get(i);
                String str ;
                // The nine-entry threshold matches the collection rate in MDateDetail, which also
                // divides by nine.
                if(i == chap.list.size()-1 && dat.mids.length >= 9){
                    str = d.name;
                }else if(dat.find(d.id)){
                    str = d.name;
                }else str = "？？？？";
                // Measured with the same 16-point paint as the size tag so the label centres on
                // the bar; a 200-wide bar and 64-wide text give x = 68.
                int w = IFont.GetWidth(str, p);
                if(i == chap.list.size()-1) {
                    s.drawText(RF.getSColor2()+"\\s[16]" + str,(s.width - w)/2,15);
                }else{
                    s.drawText(RF.getSColor()+"\\s[16]" + str,(s.width - w)/2,15);
                }
                s.x = back.x + 30;s.y = back.y + 85 + i * 55;
                s.setZ(2020 + i);
                // tag carries the entry, so update can start its story without indexing chap.list
                // again.
                s.tag = chap.list.get(i);
                buttons.add(s);
            }
        }

        rund = true;
    }

    @Override
    public boolean update() {
        if(!rund)return false;
        close.update();
        if(close.isClick()){
            dispose();return true;
        }

        for(int i=0;i<buttons.size();i++){
            if(buttons.get(i).isSelected() && IInput.OnTouchUp){
                // Collection state is read again at tap time rather than kept from init.
                DTaskItem dat = RV.User.findDate(RV.User.choice, chap.index);
                DMFrame.data d = (DMFrame.data) buttons.get(i).tag;
                if(i == buttons.size()-1){
                    if(dat.mids.length >= 9){
                        // dispose clears buttons, so after a replay starts the loop condition
                        // fails and no other bar is checked in that frame.
                        scene.dispose();dispose();
                        mDetail.dispose();
                        RV.isRember = true;
                        RV.isDate = true;
                        IVal.scene = new SStory(d);
                    }else{
                        MainActivity.ShowToast("收集所有约会剧情后即可开启特典约会");
                    }
                }else {
                    if (dat.find(d.id)) {
                        if(RV.User.vipLevel >= 9){
                            scene.dispose();dispose();
                            mDetail.dispose();
                            RV.isRember = true;
                            RV.isDate = true;
                            IVal.scene = new SStory(d);
                        }else{
                            MainActivity.ShowToast("VIP9开启约会回忆功能（回忆不消耗约会次数，也不增加好感度）");
                        }
                    } else {
                        MainActivity.ShowToast("还未收藏该约会");
                    }
                }
            }
        }

        return true;
    }

    public void dispose() {
        mask.disposeMin();
        back.dispose();close.dispose();
        for(int i=0;i<buttons.size();i++){
            buttons.get(i).dispose();
        }
        buttons.clear();
        draw.dispose();
        rund = false;
    }
}
