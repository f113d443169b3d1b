/*
 * Shows a modal panel of arena ranking rules over a fade-in mask. init builds a fixed table of
 * rank brackets with reward items. It then draws the player's current reward, the rule text and
 * the whole bracket table once into a tall bitmap inside a vertically scrolling viewport. update
 * scrolls the viewport and checks the close button each frame, and dispose releases every sprite
 * and clears rund so later update calls return false.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.logic.LItem;
import game.root.MBase;
import game.root.RF;

import java.util.ArrayList;
import java.util.List;

public class MPvpRule extends MBase {
    ISprite maskSprite;
    ISprite back;
    ISprite draw;
    IButton close;
    int rank;
    IViewport viewport;

    /**
     * One reward bracket: ranks startRank through endRank inclusive receive itemID[k] in quantity
     * itemNum[k], so both arrays must have the same length.
     */
    class pvpItem {
        int startRank;
        int endRank;
        int[] itemID;
        int[] itemNum;

        public pvpItem(int s, int e, int[] i, int[] n) {
            startRank = s;
            endRank = e;
            itemID = i;
            itemNum = n;
        }
    }

    List<pvpItem> list;

    public void init(int rank) {
        this.rank = rank;

        // list must exist before addItem fills it and before drawMain reads it, so this order in
        // init matters.
        list = new ArrayList<MPvpRule.pvpItem>();
        maskSprite = RF.makerMask(999);
        maskSprite.fade(0, 1, 20);

        back = new ISprite(RF.loadBitmap("fight/rules_back.png"));
        back.setZ(1001);
        // Centres the panel on a 540x960 screen; the viewport below is inset 20 px on each side,
        // 90 px at the top and 30 px at the bottom.
        back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

        viewport = new IViewport(back.x + 20, back.y + 90, back.width - 40,
                back.height - 120);
        viewport.setZ(1002);
        viewport.isAutoMove = true;
        viewport.dir = IViewport.Dir.Vertical;

        // The canvas is as wide as the viewport and 1920 px tall; the last bracket row (i = 12)
        // puts its icons at y 615 + 1200 = 1815, inside that height.
        draw = new ISprite(IBitmap.CBitmap(viewport.width, 1920), viewport);

        close = new IButton(RF.loadBitmap("fight/cancel_0.png"),
                RF.loadBitmap("fight/cancel_1.png"));
        close.setZ(1002);
        close.setX(420);
        close.setY(back.y + 15);

        addItem();
        drawMain();

        rund = true;
    }

    public void drawMain() {
        draw.clearBitmap();
        // A null result, for a rank outside every bracket such as 0 or 1500, selects the no-reward
        // message below.
        pvpItem pi = findByRank(rank);

        draw.drawText("\\s[18]" + ("当前排名" + rank), 0, 0);
        draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 24, true);
        if (pi != null) {
            draw.drawText("\\s[16]" + "保持当前名次，今日22点即可领取", 0, 35);

            for (int i = 0; i < pi.itemID.length; i++) {
                // Reward icons sit 82 px apart in one row at y 65, so four items land at x 0, 82,
                // 164 and 246; the 0 argument fills the slot that MScoreShop fills with an item's
                // type.
                LItem.drawFor(draw, pi.itemID[i], 0, 82 * i + 0, 65,
                        pi.itemNum[i]);
            }
        } else {
            draw.drawText("\\s[18]" + "当前无可领取的奖励，快去挑战竞技场吧！", 0, 65);
        }

        draw.drawText("\\s[18]" + "挑战规则", 0, 170);
        draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 194, true);
        draw.drawText(
                "\\s[18]"
                        + ("1.挑战为自动战斗，不可手动操作\\n2.挑战胜利，若挑战方排名低于防守方，双方交换排名\\n"
                                + "3.挑战剩余时间归0则防守方获胜\\n4.每日5次免费挑战机会，0点刷新，50钻石可兑换1次挑战次数\\n"),
                0, 200, true, viewport.width - 20);

        draw.drawText("\\s[18]" + "奖励规则", 0, 380);
        draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 404, true);
        draw.drawText(
                "\\s[18]"
                        + ("1.挑战成功方获得5点“挑战积分”奖励\\n2.挑战失败方获得1点“挑战积分”奖励\\n"
                                + "3.每晚22:00整根据玩家所处排名段位结算。并通过邮箱对前1200名玩家发放排名奖励。\\n"
                                + "4.每日奖励一日仅发放一次\\n"), 0, 410, true,
                viewport.width - 20);

        draw.drawText("\\s[18]" + "排名奖励", 0, 560);
        draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 584, true);

        for (int i = 0; i < list.size(); i++) {
            pvpItem pvp = list.get(i);
            // Single-rank brackets print one number and wider ones print a start - end range; each
            // row takes 100 px, with the label at 590 + 100*i and the icons 25 px lower.
            if (pvp.endRank == pvp.startRank) {
                draw.drawText("\\s[16]" + "第" + pvp.startRank + "名", 0, 590 + 100
                        * i);
            } else {
                draw.drawText("\\s[16]" + "第" + pvp.startRank + " - " + pvp.endRank
                        + "名", 0, 590 + 100 * i);
            }
            for (int j = 0; j < pvp.itemID.length; j++) {
                LItem.drawFor(draw, pvp.itemID[j], 0, 82 * j + 0, 615 + 100
                        * i, pvp.itemNum[j]);
            }
        }

        draw.updateBitmap();
    }

    public pvpItem findByRank(int rank) {
        // Linear scan that returns the first bracket whose inclusive range holds rank; for
        // example, rank 15 falls in 11-20.
        for (int i = 0; i < list.size(); i++) {
            pvpItem pi = list.get(i);
            if (rank >= pi.startRank && rank <= pi.endRank) {
                return pi;
            }
        }
        return null;
    }

    @Override
    public boolean update() {
        if (!rund)
            return false;

        // Lets the viewport handle drag scrolling of the tall canvas before the close button is
        // checked.
        viewport.updateMove();

        close.update();
        if (close.isClick()) {
            // The frame that calls dispose still returns true; from the next call rund is false
            // and update returns false.
            dispose();
        }

        return true;
    }

    public void dispose() {
        maskSprite.disposeMin();
        back.dispose();
        draw.dispose();
        close.dispose();
        viewport.dispose();

        rund = false;
    }

    /**
     * The brackets run contiguously from 1 to 1200 without overlap, so findByRank finds at most one
     * match.
     */
    public void addItem() {
        list.add(new pvpItem(1, 1, new int[] { 23, 13, 70, 90 }, new int[] { 3,
                20, 120, 500 }));
        list.add(new pvpItem(2, 2, new int[] { 23, 13, 70, 90 }, new int[] { 2,
                15, 100, 400 }));
        list.add(new pvpItem(3, 3, new int[] { 23, 13, 70, 90 }, new int[] { 2,
                10, 80, 300 }));
        list.add(new pvpItem(4, 10, new int[] { 22, 13, 70, 90 }, new int[] { 2,
                8, 70, 200 }));
        list.add(new pvpItem(11, 20, new int[] { 22, 13, 70, 90 }, new int[] {
                2, 6, 60, 150 }));
        list.add(new pvpItem(21, 30, new int[] { 22, 13, 70, 90 }, new int[] {
                1, 5, 50, 100 }));
        list.add(new pvpItem(31, 50, new int[] { 22, 13, 70, 90 }, new int[] {
                1, 4, 40, 80 }));
        list.add(new pvpItem(51, 100, new int[] { 22, 13, 70, 90 }, new int[] {
                1, 3, 40, 60 }));
        list.add(new pvpItem(101, 200, new int[] { 21, 13, 70, 90 }, new int[] {
                4, 2, 30, 50 }));
        list.add(new pvpItem(201, 300, new int[] { 21, 13, 70, 90 }, new int[] {
                3, 1, 30, 40 }));
        list.add(new pvpItem(301, 500, new int[] { 21, 12, 70, 90 }, new int[] {
                3, 1, 20, 30 }));
        list.add(new pvpItem(501, 800, new int[] { 21, 11, 70, 90 }, new int[] {
                2, 2, 20, 20 }));
        list.add(new pvpItem(801, 1200, new int[] { 21, 11, 70, 90 }, new int[] {
                2, 1, 10, 10 }));
    }
}
