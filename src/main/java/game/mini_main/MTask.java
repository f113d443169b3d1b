/*
 * Shows the daily task panel. init builds a completion bar out of 150, three milestone gifts at
 * 50, 100 and 150, a text strip, and one scrolling row per RV.dayTasks entry. Each row's button
 * image depends on that task's progress in RV.User.dayTask. update lets popups take the frame,
 * queues a level-up when experience is full, then handles close, gift taps and row buttons. Gift
 * claims, turn-ins and level-ups go through RT.Event objects given to RV.rTask and read the shared
 * fields jlid, sid and upLving. An unfinished task instead closes the panel and leaves a jump code
 * in rtype.
 */
package game.mini_main;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DDayTask;
import game.data.DGet;
import game.logic.LUser;
import game.mini_other.MGet;
import game.mini_other.MLevelUp;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MTask extends MBase
{
    ISprite back, draw, mask;
    IViewport viewport;
    IButton close;
    Bitmap[] giftBitmaps, buttonBitmaps;
    MGet mGet;
    ISprite[] giftSprites, task;
    IButton[] buttons;
    IScrollbar bar;
    /**
     * endPos is the scroll limit, sid the id of the task being turned in, rtype the jump code left
     * after closing, and jlid the 1-based milestone gift being claimed.
     */
    public int endPos, sid, rtype, jlid;
    MLevelUp mLevelUp;
    /**
     * Set while a level-up event is queued, so update does not queue another one before its EEvent
     * runs.
     */
    boolean upLving;

    public void init()
    {
        mask = RF.makerMask(999);
        mask.fade(0.0f, 1.0f, 20);

        back = new ISprite(RF.loadBitmap("task/task_back.png"));
        back.setZ(1000);
        back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

        close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
        close.setZ(1001);
        close.setX(470);
        close.setY(back.y + 10);

        // Fills by RV.User.dayTaskAdd out of 150, the top milestone.
        bar = new IScrollbar(RF.loadBitmap("task/complete_bar_0.png"), RF.loadBitmap("task/complete_bar_1.png"), RV.User.dayTaskAdd, 150);
        bar.setZ(1002);
        bar.setX(back.x + (back.width - bar.width()) / 2);
        bar.setY(back.y + 190);

        giftBitmaps = new Bitmap[] { RF.loadBitmap("task/gift_0.png"), RF.loadBitmap("task/gift_1.png"), RF.loadBitmap("task/gift_3.png"), };
        buttonBitmaps = new Bitmap[] { RF.loadBitmap("task/get_0.png"), RF.loadBitmap("task/get_1.png"), RF.loadBitmap("task/get_over.png"), RF.loadBitmap("task/goto_0.png") };

        int[] thresholds = { 50, 100, 150 };
        giftSprites = new ISprite[3];
        Bitmap bmp;

        for (int i = 0; i < giftSprites.length; i++)
        {
            // A reached, unmarked milestone uses gift_1, a reached, marked one uses gift_3, and an
            // unreached one uses gift_0; dayTaskAdd 120 with marks 1,0,0 gives gift_3, gift_1,
            // gift_0.
            if (RV.User.dayTaskAdd >= thresholds[i] && RV.User.dayTaskMark[i] == 0)
                bmp = giftBitmaps[1];
            else if (RV.User.dayTaskAdd >= thresholds[i] && RV.User.dayTaskMark[i] == 1)
                bmp = giftBitmaps[2];
            else
                bmp = giftBitmaps[0];

            ISprite s = new ISprite(bmp);
            s.setZ(i + 1005);
            s.x = back.x + 100 + i * 130;
            s.y = back.y + 130;
            giftSprites[i] = s;
        }

        draw = new ISprite(IBitmap.CBitmap(back.width, 200));
        draw.setZ(1010);
        draw.x = back.x;
        draw.y = back.y + 100;
        drawAdd();

        viewport = new IViewport(back.x + 20, back.y + 270, back.width, back.height - 310);
        viewport.setZ(1011);
        drawTask();
        mLevelUp = new MLevelUp();
        mGet = new MGet();
        rund = true;
    }

    /**
     * Repeats init's choice of gift image, so the icons follow changes to dayTaskAdd and
     * dayTaskMark after a claim or a turn-in.
     */
    public void updateGifts()
    {
        int[] thresholds = { 50, 100, 150 };
        Bitmap bmp;

        for (int i = 0; i < giftSprites.length; i++)
        {
            if (RV.User.dayTaskAdd >= thresholds[i] && RV.User.dayTaskMark[i] == 0)
                bmp = giftBitmaps[1];
            else if (RV.User.dayTaskAdd >= thresholds[i] && RV.User.dayTaskMark[i] == 1)
                bmp = giftBitmaps[2];
            else
                bmp = giftBitmaps[0];

            giftSprites[i].setBitmap(bmp);
        }
    }

    /**
     * Redraws the strip from scratch: the progress line, then each milestone label centred under
     * its gift icon using the measured text width.
     */
    public void drawAdd()
    {
        int[] thresholds = { 50, 100, 150 };

        draw.clearBitmap();
        draw.drawText(RF.getSColor() + "\\s[16]当前完成度：" + RV.User.dayTaskAdd + "/150", 35, 0);

        for (int i = 0; i < giftSprites.length; i++)
        {
            int w = IFont.GetWidth(thresholds[i] + "完成度", 14);
            draw.drawText("\\s[14]" + thresholds[i] + "完成度", giftSprites[i].x + (giftSprites[i].width - w) / 2, 110);
        }

        draw.updateBitmap();
    }

    /**
     * Rebuilds every row; earlier rows and buttons are disposed first, so repeated calls do not
     * leave old sprites behind.
     */
    public void drawTask()
    {
        int i;

        if (task != null)
        {
            for (i = 0; i < task.length; i++)
            {
                task[i].dispose();
                buttons[i].dispose();
            }

            buttons = null;
            task = null;
        }

        Bitmap bb = RF.loadBitmap("task/task_bar.png");

        task = new ISprite[RV.dayTasks.size()];
        buttons = new IButton[RV.dayTasks.size()];

        for (i = 0; i < RV.dayTasks.size(); i++)
        {
            DDayTask dt = RV.dayTasks.get(i);
            task[i] = new ISprite(IBitmap.CBitmap(463, 104), viewport);
            task[i].setZ(i);
            task[i].x = 12;
            task[i].y = 114 * i;
            task[i].drawBitmap(bb, 0, 0, false);
            String str = dt.name;

            // -1 marks a task whose reward has already been taken
            int time, times;
            Integer timeo = RV.User.dayTask.get(dt.tag);
            if (timeo == null)
                time = times = 0;
            else if (timeo == -1)
            {
                // A taken task shows its counter as full, such as 5 / 5, while time stays -1 so
                // the done image is chosen.
                time = -1;
                times = dt.num;
            }
            else
                times = time = timeo;

            task[i].drawText(RF.getSColor() + "\\s[20]" + str + "\\c[114,172,227] (" + times + " / " + dt.num + ")", 10, 10);
            // Experience shown scales with the player's level: level 3 with dt.exp 20 shows 60.
            task[i].drawText(RF.getSColor() + "\\s[18]经验：" + (RV.User.level * dt.exp) + "   完成度：" + dt.add, 10, 45);
            task[i].updateBitmap();
            task[i].tag = dt;

            // Button choice: -1 gets the done image, progress at or above dt.num gets the claim
            // pair, and anything lower gets the go-to image.
            if (time == -1)
            {
                buttons[i] = new IButton(buttonBitmaps[2], buttonBitmaps[2], "", viewport, false);
            }
            else if (time >= dt.num)
            {
                buttons[i] = new IButton(buttonBitmaps[0], buttonBitmaps[1], "", viewport, false);
            }
            else
            {
                buttons[i] = new IButton(buttonBitmaps[3], buttonBitmaps[3], "", viewport, false);
            }

            buttons[i].setZ(i + 10);
            buttons[i].setX(355);
            buttons[i].setY(114 * i + 25);
            buttons[i].tag = dt;
        }

        bb.recycle();
        // Scroll limit: with 5 rows and a 400-pixel viewport, 5 * 114 - 400 = 170; the value is
        // negative when all rows fit.
        endPos = task.length * 114 - viewport.height;
    }

    /**
     * True when any task has reached its goal and has not been taken; -1 falls below every goal of
     * 0 or more.
     */
    public static boolean isJump()
    {
        int i = 0, time;

        for (i = 0; i < RV.dayTasks.size(); i++)
        {
            DDayTask dt = RV.dayTasks.get(i);
            Integer timeo = RV.User.dayTask.get(dt.tag);
            if (timeo == null)
                time = 0;
            else if (timeo == -1)
                time = -1;
            else
                time = timeo;

            if (time >= dt.num)
                return true;
        }

        return false;
    }

    @Override
    public boolean update()
    {
        if (!rund)
            return false;

        // Scrolling runs every frame and its results are ignored, so the buttons below are polled
        // whatever these calls return.
        if (RF.move_bar(viewport, endPos))
        {

        }

        if (RF.auto_bar(viewport, endPos))
        {

        }

        // While a popup's update returns true, it takes the whole frame and no other input is
        // handled.
        if (mLevelUp.update())
            return true;

        if (mGet.update())
            return true;

        // upLving stops the level-up event from being queued again on each frame until its EEvent
        // clears the flag.
        if (!upLving && RV.User.expNow >= RV.User.expMax)
        {
            RV.rTask.SetMainEvent(levelup);
            upLving = true;
        }

        close.update();

        if (close.isClick())
        {
            dispose();
        }
        else
        {
            for (int i = 0; i < giftSprites.length; i++)
            {
                // A gift counts as tapped when its sprite is selected on a touch-up frame; only
                // reached, unmarked milestones queue event.
                if (giftSprites[i].isSelected() && IInput.OnTouchUp)
                {
                    if (RV.User.dayTaskAdd >= new int[] { 50, 100, 150 }[i] && RV.User.dayTaskMark[i] == 0)
                    {
                        this.jlid = i + 1;
                        RV.rTask.SetMainEvent(event);
                    }
                }
            }

            for (int i = 0; i < buttons.length; i++)
            {
                IButton b = buttons[i];

                b.update();

                if (b.isClick())
                {
                    int time;
                    DDayTask dt = (DDayTask)b.tag;
                    // A missing entry counts as 0 and -1 is kept, so the three branches below
                    // match the images chosen in drawTask.
                    Integer timeo = RV.User.dayTask.get(dt.tag);
                    if (timeo == null)
                        time = 0;
                    else
                        time = timeo;

                    if (time == -1)
                    {
                        MainActivity.ShowToast("任务已完成");
                    }
                    else if (time >= dt.num)
                    {
                        // sid carries the task id into the SEvent of taskOver.
                        this.sid = dt.id;
                        RV.rTask.SetMainEvent(taskOver);
                    }
                    else
                    {
                        // close and tell the caller which screen to jump to
                        dispose();

                        if (dt.tag.equals("mission"))
                        {
                            this.rtype = 1;
                        }
                        else if (dt.tag.equals("date"))
                        {
                            this.rtype = 2;
                        }
                        else if (dt.tag.equals("pk"))
                        {
                            this.rtype = 3;
                        }
                        else if (dt.tag.equals("shop"))
                        {
                            this.rtype = 4;
                        }
                        else if (dt.tag.equals("notice"))
                        {
                            this.rtype = 5;
                        }
                        else if (dt.tag.equals("study"))
                        {
                            this.rtype = 6;
                        }
                        else if (dt.tag.equals("equip"))
                        {
                            this.rtype = 7;
                        }
                        else if (dt.tag.equals("buy"))
                        {
                            this.rtype = 8;
                        }
                        else if (dt.tag.equals("tower"))
                        {
                            this.rtype = 9;
                        }
                        else if (dt.tag.equals("gem"))
                        {
                            this.rtype = 10;
                        }
                        else if (dt.tag.equals("pay"))
                        {
                            this.rtype = 11;
                        }
                    }

                    // Only one click is handled per frame. The break also matters after dispose,
                    // which sets buttons to null, so the loop test would otherwise throw a
                    // NullPointerException.
                    break;
                }
            }
        }

        return true;
    }

    RT.Event levelup = new RT.Event()
    {
        boolean e;

        @Override
        public boolean SEvent()
        {
            e = LUser.levelUp();
            return false;
        }

        public boolean EEvent()
        {
            if (e)
                mLevelUp.init(new int[] { 60, 30, 40, 10, 20, 18 });

            // Cleared whether or not the level-up succeeded, so a later frame can queue it again
            // while experience is still full.
            upLving = false;
            return false;
        }
    };

    RT.Event taskOver = new RT.Event()
    {
        boolean e;

        @Override
        public boolean SEvent()
        {
            e = LUser.taskOver(sid);
            return false;
        }

        public boolean EEvent()
        {
            if (e)
            {
                // On success, the bar, the progress strip and the gift icons are all refreshed
                // from the new dayTaskAdd.
                bar.setValue(RV.User.dayTaskAdd, 150);
                bar.update();
                bar.updateValue();

                buttons[sid - 1].setBitmap(buttonBitmaps[2], buttonBitmaps[2], false);
                drawAdd();
                updateGifts();
            }
            return false;
        }
    };

    RT.Event event = new RT.Event()
    {
        DGet g;

        @Override
        public boolean SEvent()
        {
            // jlid is 1-based, so gift slot i is requested as i + 1; a non-null DGet is shown
            // through mGet.
            g = LUser.taskAdd(jlid);
            return false;
        }

        public boolean EEvent()
        {
            if (g != null)
            {
                mGet.init(g, "任务奖励领取成功");
                // Redrawing the icons picks the marked image once the claim has updated
                // dayTaskMark.
                updateGifts();
            }

            return false;
        }
    };

    public void dispose()
    {
        mask.disposeMin();
        back.dispose();
        close.dispose();
        draw.dispose();

        int i;

        for (i = 0; i < giftSprites.length; i++)
            giftSprites[i].dispose();

        for (i = 0; i < task.length; i++)
        {
            task[i].dispose();
            buttons[i].dispose();
        }

        buttons = null;
        task = null;
        // The scrollbar and viewport are released along with the sprites drawn into them.
        bar.dispose();
        viewport.dispose();
        task = null;
        giftSprites = null;
        giftBitmaps[0].recycle();
        giftBitmaps[1].recycle();
        giftBitmaps[2].recycle();
        giftBitmaps = null;

        for (i = 0; i < buttonBitmaps.length; i++)
        {
            buttonBitmaps[i].recycle();
        }

        buttonBitmaps = null;
        // With rund cleared, update returns false at once, which is how callers see that the panel
        // closed and can read rtype.
        rund = false;
    }
}
