/*
 * Shows a monthly sign-in calendar. init lays out one reward item per day of the current month in
 * a six-column grid. drawItems overlays a signed or missed marker on each day up to today, or a
 * sparkle particle on today if it is not signed yet. update closes the panel, or checks a clicked
 * day against VIP level, sign state and today before queuing event. The clicked slot index is
 * shared with event: its SEvent signs that day through LActive.sgin, and its EEvent redraws the
 * markers on success.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.data.DSgin;
import game.logic.LActive;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Calendar;
import java.util.Date;

public class MSign extends MBase
{
    /**
     * dayNow is today's 1-based day from RF.getDay; index is the 0-based slot being signed.
     */
    int dayNow, index;
    IParticle particle;
    ISprite back, mask;
    LItem[] items;
    IButton close;
    Bitmap[] bitmaps;
    ISprite[] top;

    public void init()
    {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The number of days in the current month, which sizes the item grid.
        int MaxDay = cal.getActualMaximum(Calendar.DATE);
        dayNow = RF.getDay();
        index = dayNow - 1;
        items = new LItem[MaxDay];

        mask = RF.makerMask(999);
        mask.fade(0.0f, 1.0f, 20);

        back = new ISprite(RF.loadBitmap("sign/sign_back.png"));
        back.setZ(1000);
        back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

        close = new IButton(RF.loadBitmap("sign/sign_cancel_0.png"), RF.loadBitmap("sign/sign_cancel_1.png"));
        close.setZ(1001);
        close.setX(450);
        close.setY(back.y + 15);

        for (int i = 0; i < MaxDay; i++)
        {
            DSgin s = RV.sgin.get(i);
            // Grid slot: column i % 6 spaced 80 pixels apart and row i / 6 spaced 85 apart, so day
            // 8 (i = 7) lands at x 115, y 355.
            items[i] = new LItem(s.id, 0, i % 6 * 80 + 35, i / 6 * 85 + 270, 1020 + i);
            items[i].drawNum(s.num);
        }

        bitmaps = new Bitmap[] { 
                RF.loadBitmap("sign/already.png"), 
                RF.loadBitmap("sign/miss.png")
        };

        drawItems();
        rund = true;
    }

    /**
     * Can be run again: it first disposes the previous particle and markers, then builds one
     * marker slot for each day from 1 to dayNow.
     */
    public void drawItems()
    {
        if (particle != null)
        {
            particle.dispose();
            particle = null;
        }

        int i;

        if (top != null)
        {
            for (i = 0; i < top.length; i++)
                if (top[i] != null)
                    top[i].disposeMin();
        }

        top = new ISprite[dayNow];

        // Only days up to today get a slot, and the last one, today, stays null when the particle
        // takes its place.
        for (i = 0; i < top.length; i++)
        {
            int index = dayNow - 1;

            // today's unsigned slot gets a sparkle instead of a marker
            if (RV.User.sgin[i] == 0 && i == top.length - 1)
            {
                particle = new IParticle(new Bitmap[] { RF.loadBitmap("bling_small.png") }, 10, 30, 0, null);

                // The box sits 10 pixels left of and 30 above today's item and is 72 by 92; for
                // dayNow 8 it spans 105,325 to 177,417.
                particle.rect = new Rect(
                        index % 6 * 80 + 25, 
                        index / 6 * 85 + 240, 
                        index % 6 * 80 + 97, 
                        index / 6 * 85 + 332
                );

                particle.setZ(1100);
            }
            else if (RV.User.sgin[i] == 0)
            {
                top[i] = new ISprite(bitmaps[1]);
            }
            else
            {
                top[i] = new ISprite(bitmaps[0]);
            }

            if (top[i] != null)
            {
                top[i].x = i % 6 * 80 + 35;
                top[i].y = i / 6 * 85 + 270;
                top[i].setZ(i + 1050);
            }
        }
    }

    @Override
    public boolean update()
    {
        if (!rund)
            return false;

        if (particle != null)
            particle.update();

        close.update();

        if (close.isClick())
        {
            dispose();
        }
        else
        {
            // Each rejected click ends the scan: past days need VIP level 5, signed days show a
            // toast, and future days are ignored without one.
            for (int i = 0; i < items.length; i++)
            {
                if (items[i].isClick() != null)
                {
                    index = i;
                    int day = index + 1;

                    if (day < dayNow && RV.User.vipLevel < 5)
                    {
                        MainActivity.ShowToast("VIP5开启补签功能");
                        break;
                    }
                    
                    if (RV.User.sgin[index] == 1)
                    {
                        MainActivity.ShowToast("已签到");
                        break;
                    }

                    if (day > dayNow)
                    {
                        break;
                    }

                    // Only today, or a past unsigned day for VIP 5 and above, gets here; event
                    // reads index to know which day to sign.
                    RV.rTask.SetMainEvent(event);
                }
            }
        }

        return true;
    }

    RT.Event event = new RT.Event()
    {
        boolean e;

        @Override
        public boolean SEvent()
        {
            // LActive.sgin takes the 1-based day, hence index + 1.
            e = LActive.sgin(index + 1);
            return false;
        }

        public boolean EEvent()
        {
            if (e)
            {
                MainActivity.ShowToast("签到成功");
                // Rebuilding the markers removes today's particle once its sgin entry is no longer
                // 0.
                drawItems();
            }

            return false;
        }
    };

    public void dispose()
    {
        back.dispose();
        close.dispose();
        mask.disposeMin();

        int i;

        for (i = 0; i < items.length; i++)
            items[i].dispose();

        // Today's slot may be null when the particle replaced it, hence the check.
        for (i = 0; i < top.length; i++)
            if (top[i] != null)
                top[i].disposeMin();

        if (particle != null)
        {
            particle.dispose();
            particle = null;
        }

        bitmaps[0].recycle();
        bitmaps[1].recycle();
        bitmaps = null;
        top = null;
        items = null;
        rund = false;
    }
}
