/*
 * Runs a modal score shop in one of two modes chosen by type: 0 uses the arena shop, arena score
 * and arena reset timer, and any other value uses the tower equivalents. init builds the panel, a
 * bottom status strip drawn by updateDraw, and nine item tiles with price buttons built by
 * updateItem from the player's current shop slots. update refreshes the strip periodically and
 * routes clicks. Close disposes the panel, the reset and buy buttons hand an RT.Event to RV.rTask,
 * and tapping a tile shows the item's description. Each event re-runs updateDraw and updateItem
 * only on success.
 */
package game.mini_other;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DEquipCof;
import game.data.DGemCof;
import game.data.DItemCof;
import game.data.DScoreShop;
import game.logic.LItem;
import game.logic.LPvp;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MScoreShop extends MBase {
    ISprite back;
    ISprite draw;
    IButton close;
    IButton refreshButton;
    ISprite[] items;
    IButton[] buttons;

    /**
     * Id of the shop entry whose buy button was last pressed; buyEvent reads it, so it is set just
     * before that event is queued.
     */
    int selectID;
    /**
     * Frame countdown between redraws of the status strip, which keeps the reset timer text
     * current.
     */
    int wait;

    Bitmap buyBitmap;
    Bitmap buyBitmapPressed;
    // 1: free reset, 2: reset costs gems
    int upType;

    /**
     * 0 selects the arena shop; any other value selects the tower shop in every branch below.
     */
    int type;

    /**
     * SEvent performs the purchase and keeps its boolean result in e, so EEvent rebuilds the strip
     * and tiles only after a successful buy; both methods return false.
     */
    RT.Event buyEvent = new RT.Event() {
        boolean e;

        @Override
        public boolean SEvent() {
            if (type == 0) {
                e = LPvp.buyGoods(selectID);
            } else {
                e = LUser.buyGoods(selectID);
            }
            return false;
        }

        @Override
        public boolean EEvent() {
            if (e) {
                updateDraw();
                updateItem();
            }
            return false;
        }
    };

    /**
     * Same pattern as buyEvent, but for resetting the shop's goods; update queues it for both free
     * and paid resets, after checking gems for the paid case.
     */
    RT.Event rtEvent = new RT.Event() {
        boolean e;

        @Override
        public boolean SEvent() {
            if (type == 0) {
                e = LPvp.updateShop();
            } else {
                e = LUser.updateTowerShop();
            }
            return false;
        }

        @Override
        public boolean EEvent() {
            if (e) {
                updateDraw();
                updateItem();
            }

            return false;
        }
    };

    ISprite maskSprite;

    public void init(int type) {
        this.type = type;

        maskSprite = RF.makerMask(999);
        maskSprite.fade(0, 1, 20);

        back = new ISprite(RF.loadBitmap("fight/store_back.png"));
        back.setZ(1001);
        back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

        draw = new ISprite(IBitmap.CBitmap(back.width, 80));
        draw.setZ(1002);
        draw.x = back.x;
        // The 80 px strip is pinned to the panel's bottom edge; text inside it uses strip
        // coordinates, which is why updateDraw subtracts draw.x.
        draw.y = back.y + back.height - draw.height;

        close = new IButton(RF.loadBitmap("fight/cancel_0.png"),
                RF.loadBitmap("fight/cancel_1.png"));
        close.setZ(1002);
        close.setX(435);
        close.setY(back.y + 8);

        refreshButton = new IButton(
                RF.loadBitmap("fight/exchangebutton_0.png"),
                RF.loadBitmap("fight/exchangebutton_1.png"), " ", null,
                false);
        refreshButton.setX(back.x + back.width - refreshButton.width() - 30);
        refreshButton
                .setY(back.y + back.height - refreshButton.height() - 30);
        refreshButton.setZ(1003);

        // updateDraw can run before the buy bitmaps and arrays exist because it only uses draw and
        // refreshButton.
        updateDraw();

        if (type == 0) {
            buyBitmap = RF.loadBitmap("fight/score_buy_0.png");
            buyBitmapPressed = RF.loadBitmap("fight/score_buy_0.png");
        } else {
            buyBitmap = RF.loadBitmap("tower/score_buy_0.png");
            buyBitmapPressed = RF.loadBitmap("tower/score_buy_0.png");
        }

        // The arrays start empty, so updateItem's disposal loops find only nulls on the first
        // call.
        buttons = new IButton[9];
        items = new ISprite[9];

        updateItem();

        wait = 30;
        rund = true;
    }

    /**
     * Disposes the previous tiles and buttons, then builds one tile and buy button per slot from
     * RV.User.pvpShop or towerShop, which must hold at least nine entries.
     */
    public void updateItem() {
        for (ISprite it : items) {
            if (it != null)
                it.dispose();
        }
        items = new ISprite[9];

        for (IButton button : buttons) {
            if (button != null)
                button.disposeMin();
        }
        buttons = new IButton[9];

        for (int i = 0; i < items.length; i++) {
            DScoreShop.ScoreItem si;
            if (type == 0) {
                si = RV.pvpshop.getItem(RV.User.pvpShop[i]);
            } else {
                si = RV.towershop.getItem(RV.User.towerShop[i]);
            }

            ISprite sp = new ISprite(IBitmap.CBitmap(134, 136));
            sp.drawBitmap(RF.loadBitmap("fight/store_bar.png"), 0, 0,
                    true);
            LItem.drawFor(sp, si.nid, si.type, 31, 10, si.num);
            sp.drawBitmap(RF.loadBitmap("fight/mark" + si.top + ".png"),
                    0, 0, true);

            // Three-column grid with steps of 140 px across and 148 px down: slot 4 lands at
            // column 1, row 1, which is back.x + 157, back.y + 223.
            sp.x = back.x + 17 + i % 3 * 140;
            sp.y = back.y + 75 + i / 3 * 148;
            sp.setZ(i + 1100);
            sp.updateBitmap();
            // The shop entry is stored on both the tile and the button so update can recover it
            // from whichever one is touched.
            sp.tag = si;

            IButton bt = new IButton(buyBitmap, buyBitmapPressed, " ", null,
                    false);
            int w = IFont.GetWidth("" + si.price, 20);
            // Centres the price in an 80 px area after a 30 px offset; a price 30 px wide starts
            // at 30 + 25 = 55.
            bt.drawTitle("\\s[20]" + si.price, 30 + (80 - w) / 2, 5);
            bt.setX(sp.x + (sp.width - bt.width()) / 2);
            bt.setY(sp.y + 90);
            bt.setZ(i + 1120);
            bt.tag = si;

            buttons[i] = bt;
            items[i] = sp;
        }

    }

    public void updateDraw() {
        draw.clearBitmap();
        String str;
        int w;

        if (type == 0) {
            str = "挑战积分：";
            w = IFont.GetWidth(str, 16);
            draw.drawText("\\s[16]" + str, 20, 40);
            draw.drawBitmap(RF.loadBitmap("fight/score_1.png"), 20 + w,
                    40, true);
            draw.drawText("\\s[16]" + RV.User.pvpScore, 20 + w + 27, 40);
        } else {
            str = "时尚积分：";
            w = IFont.GetWidth(str, 16);
            draw.drawText("\\s[16]" + str, 20, 40);
            draw.drawBitmap(RF.loadBitmap("tower/score_1.png"), 20 + w,
                    40, true);
            draw.drawText("\\s[16]" + RV.User.towerScore, 20 + w + 27, 40);
        }

        if (type == 0) {
            // A reset is free once more than 3*3600 has passed since the stored reset time.
            // Otherwise the remainder is shown (3600 elapsed leaves 7200 to format), and upType 2
            // makes the reset cost gems.
            if (RV.time - RV.User.getGT("pvpshop") > 3 * 3600) {
                str = "免费重置";
                refreshButton.drawTitle("重置商品");
                upType = 1;
            } else {
                str = RF
                        .makerTimeAll((int) (3 * 3600 - (RV.time - RV.User
                                .getGT("pvpshop")))) + "后免费";
                refreshButton.drawTitle("20钻石重置商品", IColor.White(), 14);
                upType = 2;
            }
        } else {
            if (RV.time - RV.User.getGT("towershop") > 3 * 3600) {
                str = "免费重置";
                refreshButton.drawTitle("重置商品");
                upType = 1;
            } else {
                str = RF
                        .makerTimeAll((int) (3 * 3600 - (RV.time - RV.User
                                .getGT("towershop")))) + "后免费";
                refreshButton.drawTitle("20钻石重置商品", IColor.White(), 14);
                upType = 2;
            }
        }
        w = IFont.GetWidth(str, 16);
        // Centres the green hint over the reset button, converting from screen to strip
        // coordinates by subtracting draw.x.
        draw.drawText("\\s[16]\\c[0,255,0]" + str, refreshButton.getX()
                + (refreshButton.width() - w) / 2 - draw.x, 55);
        draw.updateBitmap();
    }

    @Override
    public boolean update() {
        if (rund) {
            // Because wait is reset to 30 and decremented once per call, the strip is redrawn once
            // every 31 update calls.
            if (wait <= 0) {
                wait = 30;
                updateDraw();
            } else {
                wait--;
            }

            close.update();

            if (close.isClick()) {
                dispose();
                // Returning straight after dispose keeps the loops below from touching buttons and
                // items, which dispose has set to null.
                return true;
            }

            refreshButton.update();
            if (refreshButton.isClick()) {
                // A paid reset is queued only if the player holds at least 20 gems; otherwise a
                // toast reports too few gems.
                if (upType == 2) {
                    if (RV.User.gem >= 20) {
                        RV.rTask.SetMainEvent(rtEvent);
                    } else {
                        MainActivity.ShowToast("钻石不足");
                    }
                } else {
                    RV.rTask.SetMainEvent(rtEvent);
                }

                return true;
            }

            for (IButton button : buttons) {
                // Only the first button whose update reports a press is handled, and the frame
                // then ends, so at most one purchase is queued per frame.
                if (button != null && button.update()) {
                    DScoreShop.ScoreItem si = (DScoreShop.ScoreItem) button.tag;
                    selectID = si.id;

                    RV.rTask.SetMainEvent(buyEvent);
                    return true;
                }
            }

            for (ISprite it : items) {
                if (it != null) {
                    if (it.isSelected()) {
                        // The description appears when the touch lifts while the tile is selected;
                        // si.type 2, 1 and 0 look up gem, equipment and item configs, and any
                        // other type shows empty strings.
                        if (IInput.OnTouchUp) {
                            DScoreShop.ScoreItem si = (DScoreShop.ScoreItem) it.tag;
                            String name = "", msg = "";
                            if (si.type == 2) {
                                DGemCof dgc = LItem.findGem(si.nid);
                                name = dgc.name;
                                msg = dgc.msg;
                            } else if (si.type == 1) {
                                DEquipCof dgc = LItem.findEquipCof(si.nid);
                                name = dgc.name;
                                msg = dgc.msg;
                            } else if (si.type == 0) {
                                DItemCof dgc = LItem.findItemCof(si.nid);
                                name = dgc.name;
                                msg = dgc.msg;
                            }
                            MainActivity.ShowTips(name, msg);
                            return true;
                        }
                    }
                }
            }

            return true;
        }

        return false;
    }

    public void dispose() {
        back.dispose();
        maskSprite.disposeMin();
        draw.dispose();
        refreshButton.dispose();
        close.dispose();

        // Both buy bitmaps are recycled here, so showing the panel again needs init to reload
        // them.
        buyBitmap.recycle();
        buyBitmapPressed.recycle();

        for (ISprite it : items) {
            if (it != null)
                it.dispose();
        }
        items = null;

        for (IButton button : buttons) {
            if (button != null)
                button.dispose();
        }
        buttons = null;

        rund = false;
    }
}
