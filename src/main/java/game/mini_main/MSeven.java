/*
 * Shows a seven-day gift panel. init builds a centred backdrop, a close button and seven reward
 * rows inside a scrolling viewport. Each row has a claim button whose images follow
 * RV.User.timesAction.seven. update runs once per frame: it closes the panel, lets the MGet popup
 * take the frame, scrolls, or turns a click on a claimable day into an RT.Event passed to
 * RV.rTask. The clicked row is kept in index, which the event's EEvent uses to switch that button
 * to the claimed image.
 */
package game.mini_main;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LActive;
import game.logic.LItem;
import game.mini_other.MGet;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MSeven extends MBase
{
    ISprite back, mask;
    IButton close;
    /**
     * Images 0 and 1 are the normal and pressed claim images, 2 is the not-yet image, and 3 is the
     * claimed image used for both states.
     */
    Bitmap[] bitmaps;
    IViewport viewport;
    ISprite[] dayBars;
    IButton[] claimButtons;
    /**
     * endPos is the viewport's scroll limit; index is the day row whose claim was last queued.
     */
    int endPos, index;
    MGet mGet;

    public void init()
    {
        mask = RF.makerMask(999);
        mask.fade(0.0f, 1.0f, 20);

        back = new ISprite(RF.loadBitmap("seven/sevengift_back.png"));
        back.setZ(1000);
        back.x = (540 - back.width) / 2;
        back.y = (960 - back.height) / 2;

        close = new IButton(RF.loadBitmap("seven/seven_cancel_0.png"), RF.loadBitmap("seven/seven_cancel_1.png"));
        close.setZ(1001);
        close.setX(460);
        close.setY(back.y + 15);

        bitmaps = new Bitmap[] { RF.loadBitmap("seven/get_0.png"), RF.loadBitmap("seven/get_1.png"),
                RF.loadBitmap("seven/get_2.png"), RF.loadBitmap("seven/alreadyget_0.png") };

        viewport = new IViewport(back.x + 10, back.y + 100, back.width, 520);
        viewport.setZ(1001);

        dayBars = new ISprite[7];
        claimButtons = new IButton[7];
        Bitmap bb = RF.loadBitmap("seven/sevengift_bar.png");

        for (int i = 0; i < dayBars.length; i++)
        {
            DGet get = RV.seven.get(i);
            // Each row is drawn once into its own 482 by 102 bitmap: the bar art, the day label,
            // then each reward of get.list spaced 78 pixels apart from x 80.
            ISprite s = new ISprite(IBitmap.CBitmap(482, 102), viewport);
            s.drawBitmap(bb, 0, 0, false);
            s.drawText(RF.getSColor() + "\\s[16]第" + (i + 1) + "天", 15, 45);

            for (int j = 0; j < get.list.size(); j++)
            {
                DGet.item it = get.list.get(j);
                LItem.drawFor(s, it.id, it.type, j * 78 + 80, 18, it.num);
            }

            s.setZ(i);
            s.updateBitmap();
            // Rows sit 112 pixels apart in viewport coordinates, which leaves 10 pixels between
            // 102-pixel bars.
            s.y = i * 112;
            dayBars[i] = s;
            IButton b;

            // 1 = claimable, 2 = already claimed, otherwise not yet available
            if (RV.User.timesAction.seven[i] == 1)
                b = new IButton(bitmaps[0], bitmaps[1], "", viewport, false);
            else if (RV.User.timesAction.seven[i] == 2)
                b = new IButton(bitmaps[3], bitmaps[3], "", viewport, false);
            else
                b = new IButton(bitmaps[2], bitmaps[2], "", viewport, false);

            b.setZ(i + 10);
            b.setX(360);
            b.setY(i * 112 + 35);
            claimButtons[i] = b;
        }

        // The shared bar art is only needed while the rows are drawn, so it is recycled here.
        bb.recycle();
        // Scroll limit: 7 rows of 112 pixels minus the 520-pixel viewport gives 784 - 520 = 264.
        endPos = dayBars.length * 112 - viewport.height;
        mGet = new MGet();
        rund = true;
    }

    /**
     * Lets callers check for a claimable day, value 1, without opening the panel.
     */
    public static boolean haveSeven()
    {
        for (int i = 0; i < 7; i++)
            if (RV.User.timesAction.seven[i] == 1)
                return true;

        return false;
    }

    RT.Event event = new RT.Event()
    {
        DGet get;

        @Override
        public boolean SEvent()
        {
            this.get = LActive.seven();
            return false;
        }

        public boolean EEvent()
        {
            if (get != null)
            {
                mGet.init(this.get, "七日礼包领取成功");
                claimButtons[index].setBitmap(bitmaps[3], bitmaps[3], false);
            }
            return false;
        }
    };

    @Override
    public boolean update()
    {
        if (!rund)
            return false;

        close.update();

        if (close.isClick())
            dispose();
        else if (!mGet.update())
        {
            // Claim buttons are updated only on frames where neither RF.move_bar nor RF.auto_bar
            // returns true.
            if (!RF.move_bar(viewport, endPos))
            {
                if (!RF.auto_bar(viewport, endPos))
                {
                    for (int i = 0; i < claimButtons.length; i++)
                    {
                        claimButtons[i].update();

                        // The seven value is checked again, so clicks on claimed or locked days do
                        // nothing.
                        if (claimButtons[i].isClick() && RV.User.timesAction.seven[i] == 1)
                        {
                            index = i;
                            RV.rTask.SetMainEvent(event);
                        }
                    }
                }
            }
        }

        return true;
    }

    public void dispose()
    {
        back.dispose();
        close.dispose();
        mask.disposeMin();

        int i;

        for (i = 0; i < bitmaps.length; i++)
            bitmaps[i].recycle();

        for (i = 0; i < dayBars.length; i++)
        {
            dayBars[i].dispose();
            claimButtons[i].dispose();
        }

        dayBars = null;
        claimButtons = null;
        bitmaps = null;
        viewport.dispose();
        // With rund cleared, later update calls return false at once.
        rund = false;
    }
}
