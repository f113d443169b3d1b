/*
 * Shows a detail dialog for one owned equipment item, with del, exchange, strengthen and evolve
 * buttons. init picks one of two layouts depending on whether the item's config names a suit, and
 * draws the item text. For a suit it also adds icons for owned and missing pieces and a scrollable
 * bonus table. update lets the select, strengthen and evolve sub-dialogs and the suit scroll bar
 * take input first. It then reloads the item after a strengthen or evolve and handles the buttons.
 * Del runs through an RV.rTask event, while strengthen and evolve replace the scene with SMade in
 * mode 3 or 4.
 */
package game.mini_other;

import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DEquipCof;
import game.data.DItem;
import game.data.DSuit;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SEquip;
import game.scene.SMade;

import java.util.ArrayList;
import java.util.List;

public class MEquipDetail extends MBase {
    DItem data;
    DEquipCof dataCof;
    SEquip scene;
    ISprite back, draw, drawV;
    ISprite mask;
    IViewport viewport;
    IButton close, del, exchange, strengthen, evolve;
    LItem mainItem;
    List<LItem> suitItems;
    public boolean nUpdate;
    MEquipSelect mEquipSelect;
    MEquipStrengthen mEquipStrengthen;
    MEquipEvolve mEquipEvolve;
    int suitEquipCount = 0;
    int endPos;

    public void init(SEquip s, DItem equip){
        scene = s;
        data = equip;
        suitEquipCount = 0;
        dataCof = LItem.findEquipCof(data.id);
        mask = RF.makerMask(999);
        mask.fade(0,1,20);
        suitItems = new ArrayList<>();
        close = new IButton(RF.loadBitmap("cancel_0.png"),
                RF.loadBitmap("cancel_1.png"));
        // A suit value of "0" means no suit. The shorter panel is used, the main icon sits lower
        // at y 365 and no viewport is made, so viewport and drawV stay null.
        if(dataCof.suit.equals("0")){
            back = new ISprite(RF.loadBitmap("character/detail2_back.png"));
            close.setY(270);
            mainItem = new LItem(data.id, 1, 40, 365, 1010);
        }else{
            back = new ISprite(RF.loadBitmap("character/detail_back.png"));
            close.setY(165);
            mainItem = new LItem(data.id, 1, 40, 250, 1010);
            viewport = new IViewport(40, 535, 460, 80);
            viewport.setZ(1080);
            drawV = new ISprite(IBitmap.CBitmap(400,125),viewport);
            // 45 equals drawV's height of 125 minus the viewport's 80, which is the part of the
            // bonus table below the visible area.
            endPos = 45;
            updateSuit();
        }
        draw = new ISprite(IBitmap.CBitmap(back.width,back.height));
        updateDraw();
        close.setZ(1002);close.setX(450);
        back.setZ(1000);back.x = (540 - back.width) / 2;back.y = (960 - back.height) / 2;
        draw.x = back.x;draw.y = back.y;draw.setZ(1011);
        del = new IButton(RF.loadBitmap("character/detail_button1_0.png"),
                RF.loadBitmap("character/detail_button1_1.png"));
        del.setX(43);del.setY(back.y + back.height - 70);del.setZ(1021);
        exchange = new IButton(RF.loadBitmap("character/detail_button2_0.png"),
                RF.loadBitmap("character/detail_button2_1.png"));
        exchange.setX(163);exchange.setY(back.y + back.height - 70);exchange.setZ(1022);
        strengthen = new IButton(RF.loadBitmap("character/detail_button3_0.png"),
                RF.loadBitmap("character/detail_button3_1.png"));
        strengthen.setX(283);strengthen.setY(back.y + back.height - 70);strengthen.setZ(1023);
        evolve = new IButton(RF.loadBitmap("character/detail_button4_0.png"),
                RF.loadBitmap("character/detail_button4_1.png"));
        evolve.setX(403);evolve.setY(back.y + back.height - 70);evolve.setZ(1024);
        mEquipSelect = new MEquipSelect();
        mEquipStrengthen = new MEquipStrengthen();
        mEquipEvolve = new MEquipEvolve();
        rund = true;
    }

    public void updateSuit(){
        if(!dataCof.suit.equals("0")){
            suitEquipCount = 0;
            DSuit suit = LItem.findSuit(Integer.valueOf(dataCof.suit));
            // Pieces are placed 86 pixels apart from x = 60. suitEquipCount counts the pieces for
            // which LItem.findEquip returns non-null.
            for(int i=0;i<suit.equips.length;i++){
                int id = suit.equips[i];
                LItem ll = new LItem(id,1,60 + i * 86,630, 1050);
                if(LItem.findEquip(id)!=null){
                    suitEquipCount ++;
                }else {
                    // darken suit pieces the player does not own
                    ll.item.drawRect(new Rect(0, 0, 72, 72), new IColor(0, 0, 0, 125));
                }
                // Runs once per piece with the count so far, so the last pass draws the table with
                // the final count.
                updateDrawSuit(suit);
                suitItems.add(ll);
            }
        }
    }

    public void updateDrawSuit(DSuit suit){
        drawV.clearBitmap();
        String[] colors = {"\\c[0,255,0]","\\c[125,125,125]"};
        String[] counts = {"两","三","四","五"};
        String[] names = {"体能","颜值","才艺","造型","人气","活跃"};
        // Row i covers the bonus for i + 2 pieces, read from t2 to t5, at y = i * 30. Each bonus
        // array is indexed against the six stat names, so it must not be longer than six.
        for(int i=0;i<4;i++){
            int[] bonuses = null;
            if(i==0){
                bonuses = suit.t2;
            }else if(i==1){
                bonuses = suit.t3;
            }else if(i==2){
                bonuses = suit.t4;
            }else if(i==3){
                bonuses = suit.t5;
            }
            int index = 0;
            drawV.drawText("\\s[18]装备"+counts[i]+"件",30,i*30);
            for(int j=0;j<bonuses.length;j++){
                if(bonuses[j]>0){
                    // A bonus is green when suitEquipCount > i + 1, that is, once the owned count
                    // reaches the row's piece count. With 3 owned, the two- and three-piece rows
                    // are green and the rest grey. Only positive bonuses are drawn, packed 125
                    // pixels apart from x = 120.
                    drawV.drawText((suitEquipCount>i+1?colors[0]:colors[1]) + "\\s[18]" +names[j] + "+" +bonuses[j] + "%",index * 125 + 120,i*30);
                    index ++;
                }
            }
        }
        drawV.updateBitmap();
    }

    public void updateDraw(){
        draw.clearBitmap();
        // The strengthen level shows as a suffix one below sLv, so sLv 3 reads " + 2" and sLv 1
        // shows none.
        draw.drawText("\\s[20]"+dataCof.name + (data.sLv >1?" + " +(data.sLv-1):"") +"\\n"+dataCof.msg,110,110,true,450);
        draw.drawText("\\s[15]等级:"+data.lv,30,186);
        String[] names = {"体能","颜值","才艺","造型","人气","活跃"};
        int index = 0;
        int[] pow = data.getPowLv(data.lv);
        // Only positive stats are drawn, packed left at 140-pixel steps, so a stat's column
        // depends on how many earlier stats are non-zero.
        for(int i=0;i<pow.length;i++){
            if(pow[i]>0){
                String str = "\\s[20]" + names[i] + "+" + pow[i];
                draw.drawText(str,index*140+30,295);
                index ++;
            }
        }
        draw.updateBitmap();
    }


    RT.Event delEvent = new RT.Event(){
        @Override
        public boolean SEvent() {
            // Calls LUser.equip with an empty second argument for this item's one. Afterwards
            // EEvent refreshes the scene's items and drawing, closes this dialog and raises
            // nUpdate.
            LUser.equip(data.one,"",1);
            return false;
        }

        @Override
        public boolean EEvent() {
            scene.updateItems();
            scene.updateDraw();
            MEquipDetail.this.dispose();
            nUpdate = true;
            return false;
        }
    };

    @Override
    public boolean update() {
        if(!rund)return false;
        // Each open sub-dialog takes the whole frame, so the buttons below are not handled while
        // one is showing.
        if(mEquipSelect.update())return true;
        if(mEquipStrengthen.update())return true;
        if(mEquipEvolve.update())return true;
        if(viewport!=null) {
            if(RF.move_bar(viewport,endPos))return true;
            if(RF.auto_bar(viewport,endPos))return true;
        }
        if(mEquipSelect.isDrop){
            dispose();
            return true;
        }
        if(mEquipStrengthen.isStrengthened || mEquipEvolve.isEvolved){
            // The item is looked up again by its one so that the redraw shows the changed level
            // and stats. The flags are reset so this runs once per change.
            data = LItem.findEquip(data.one);
            updateDraw();
            mEquipStrengthen.isStrengthened = false;
            mEquipEvolve.isEvolved = false;
        }
        close.update();
        if(close.isClick()){
            dispose();
            // nUpdate is raised only here and after the del event. It is not raised when the
            // dialog closes through a select drop or a switch to SMade.
            nUpdate = true;
            return true;
        }
        del.update();
        if(del.isClick()){
            RV.rTask.SetMainEvent(delEvent);
        }
        exchange.update();
        if(exchange.isClick()){
            mEquipSelect.init(scene,data.one, dataCof.part, 0, null);
            return true;
        }
        strengthen.update();
        if(strengthen.isClick()){
            dispose();
            scene.dispose();
            IVal.scene = new SMade(3, data.one);
            return true;
        }
        evolve.update();
        if(evolve.isClick()){
            // Evolution needs a config lv above 1; otherwise a toast is shown and the dialog stays
            // open.
            if(dataCof.lv>1) {
                dispose();
                scene.dispose();
                IVal.scene = new SMade(4, data.one);
            }else{
                MainActivity.ShowToast("只有绿色及以上装备才可进阶");
            }
        }
        return true;
    }

    public void dispose() {
        close.dispose();
        back.dispose();
        draw.dispose();
        mask.disposeMin();
        mainItem.dispose();
        del.dispose();
        exchange.dispose();
        strengthen.dispose();
        evolve.dispose();
        for(LItem l:suitItems){
            l.dispose();
        }
        if(drawV!=null) {
            drawV.dispose();
        }
        if(viewport!=null) {
            viewport.dispose();
        }
        suitItems.clear();
        rund = false;
    }
}
