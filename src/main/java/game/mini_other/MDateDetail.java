/*
 * Shows the detail dialog for one date chapter and starts a date from it. init draws the
 * collection rate, experience and fixed text onto an overlay. It also builds reward icons from the
 * item list of the chapter's first entry. update gives the MDateRember memory list input first
 * while it is open, then handles close, memory and go. Go checks bag space and the remaining date
 * count before queuing the start event on RV.rTask. That event calls LUser.goDate and, on success,
 * disposes the calling scene and this dialog and opens an SStory for a random chapter entry.
 */
package game.mini_other;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DMFrame;
import game.data.DTaskItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SDate;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MDateDetail extends MBase {
    SDate scene;
    IButton close, rember, go;
    ISprite back, draw;
    ISprite mask;
    List<LItem> items;
    DMFrame.Chap chap;
    MDateRember mDateRember;

    public void init(SDate s, DMFrame.Chap c){
        scene = s;
        chap = c;
        mask = RF.makerMask(999);
        mask.fade(0,1,20);
        back = new ISprite(RF.loadBitmap("date/datedetail_back.png"));
        back.setZ(1001);back.setXY((540 - back.width) / 2, (960 - back.height) / 2);
        close = new IButton(RF.loadBitmap("date/date_cancel_0.png"),
                RF.loadBitmap("date/date_cancel_1.png"));
        close.setZ(1002);close.setX(440);close.setY(back.y + 15);
        rember = new IButton(RF.loadBitmap("date/memory_0.png"),
                RF.loadBitmap("date/memory_1.png"));
        rember.setX(120);rember.setY(620);rember.setZ(1003);
        go = new IButton(RF.loadBitmap("date/godating_0.png"),
                RF.loadBitmap("date/godating_1.png"));
        go.setZ(1004);go.setX(320);go.setY(620);
        draw = new ISprite(IBitmap.CBitmap(back.width,back.height));
        draw.x = back.x;draw.y = back.y;
        DTaskItem dat = RV.User.findDate(RV.User.choice, c.index);
        // Integer percentage out of nine collectable entries: 4 collected gives 400 / 9 = 44%.
        draw.drawText(RF.getSColor() + "\\s[14]恋爱日记收集率:" + dat.mids.length * 100 / 9 + "%",72,408);
        draw.drawText(RF.getSColor() + "\\s[16]经验值："+(RV.User.level * 20),50,130);
        draw.drawText(RF.getSColor() + "\\s[16]好感度：由结算好感度决定",210,130);
        draw.updateBitmap();
        draw.setZ(1010);
        items = new ArrayList<>();
        if(chap!=null) {
            DMFrame.data da = chap.list.get(0);
            if (da.item.length() > 0) {
                // The list is comma separated, and each item has an optional e or d prefix and a
                // colon suffix; only the part before the colon is used. For example "e12:1,7:3"
                // yields an LItem of type 1 with id 12 and one of type 0 with id 7. Icons step 82
                // pixels from x = 65, and each gets its own z.
                String[] is = da.item.split(",");
                for (int i = 0; i < is.length; i++) {
                    String id = is[i].split(":")[0];
                    if (id.substring(0, 1).equals("e")) {
                        id = id.substring(1);
                        int d = Integer.valueOf(id);
                        items.add(new LItem(d, 1, 65 + i * 82, 495, 1030 + i));
                    } else if (id.substring(0, 1).equals("d")) {
                        int d = Integer.valueOf(id.substring(1));
                        items.add(new LItem(d, 2, 65 + i * 82, 495, 1030 + i));
                    } else {
                        int d = Integer.valueOf(id);
                        items.add(new LItem(d, 0, 65 + i * 82, 495, 1030 + i));
                    }
                }
            }
        }
        mDateRember = new MDateRember();
        rund = true;
    }

    RT.Event start = new RT.Event() {
        boolean e;
        @Override
        public boolean SEvent() {
            e = LUser.goDate();
            return false;
        }

        @Override
        public boolean EEvent() {
            if(e){
                RV.isDate = true;
                MainActivity.ShowToast("已消耗1次约会次数");
                scene.dispose();MDateDetail.this.dispose();
                Random r = new Random();
                // the last entry is the special date, opened only from the memory list
                int index = r.nextInt(chap.list.size() - 1);
                IVal.scene = new SStory(chap.list.get(index));
            }
            return false;
        }
    };

    @Override
    public boolean update() {
        if(!rund)return false;
        // While the memory list is open it uses up the frame, so clicks do not reach this dialog's
        // buttons beneath it.
        if(mDateRember.update())return true;
        close.update();
        if(close.isClick()){
            dispose(); return true;
        }
        rember.update();
        if(rember.isClick()){
            mDateRember.init(scene,this,chap);
            return true;
        }
        go.update();
        if(go.isClick()){
            // The bag-full check comes before the date count, so a full bag shows its toast even
            // when no dates remain.
            if(RV.User.item.size() >= RV.User.itemMax){
                MainActivity.ShowToast("背包里东西太多了，背着这么大的包没办法去约会啊，清理一下再来吧");
            }else{
                if(RV.User.dateTimes > 0){
                    RV.rTask.SetMainEvent(start);
                }else{
                    MainActivity.ShowToast("约会次数不足");
                }
            }
            return true;
        }
        for(LItem l:items){
            l.update();
        }
        return true;
    }

    public void dispose() {
        back.dispose();close.dispose();
        mask.disposeMin();rember.dispose();
        draw.dispose();
        for(LItem l:items){
            l.dispose();
        }
        items.clear();
        go.dispose();
        rund = false;
    }
}
