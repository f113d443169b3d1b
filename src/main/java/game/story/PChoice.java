/*
 * Builds a vertical menu of choice buttons that slide up from below the screen, waits for one to
 * be clicked, and stores the clicked button's position in index. SetuptChoice creates the buttons,
 * Update must run each frame to poll them, and IsFinish turns true once a click closes the menu.
 */
package game.story;

import android.graphics.Bitmap;

import meltera.rt.IButton;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class PChoice {
    public List<IButton> bList;
    public boolean isWaiting;
    public int index;
    private Bitmap barSelected;
    private Bitmap barNormal;
    /**
     * Gap between buttons, a quarter of the bar height.
     */
    private int cSpace;
    /**
     * Frames to wait before clicks are read, so the opening slide can't be clicked through.
     */
    private int wait;

    public PChoice() {
        bList = new ArrayList<IButton>();
        isWaiting = false;
        index = -1;
        barNormal = RF.loadBitmap("mission/story/choice_bar_0.png");
        barSelected = RF.loadBitmap("mission/story/choice_bar_1.png");
        cSpace = barNormal.getHeight() / 4;
    }

    /**
     * A null or empty list adds nothing and leaves isWaiting false, so IsFinish stays true.
     */
    public void SetuptChoice(String[] list) {
        if (list == null || list.length <= 0)
            return;
        wait = 5;
        // Example: bar height 80 and three choices give cSpace 20, totalH 280 and offsetY
        // (860-280)/2 = 290, which centres the block in the area above the bottom 100 pixels.
        int totalH = barNormal.getHeight() * (list.length) + (list.length - 1) * (cSpace);
        int offsetY = (960 - 100 - totalH) / 2;
        // This local index shadows the field, which keeps its last value until a button is
        // clicked.
        int index = 0;
        for (int i = 0; i < list.length; i++) {
            IButton s = new IButton(barNormal, barSelected, " ", null, false);
            String choice = list[i];
            choice = choice.replace("\\p", RV.User.name);
            choice = choice.replace("\\P", RV.User.name);
            choice = choice.replace("\\o", RV.User.nickname.length() > 0 ? RV.User.nickname : RV.User.name);
            choice = choice.replace("\\O", RV.User.nickname.length() > 0 ? RV.User.nickname : RV.User.name);
            s.drawTitle(choice, RF.getUColor(), 18f);
            s.index = index;
            s.setX((540 - barNormal.getWidth()) / 2);
            // Each button starts one screen height below its target and slides up over 15 frames
            // plus 2 per row, so lower rows arrive later.
            s.setY(offsetY + 960 + (barNormal.getHeight() + cSpace) * index);
            s.setZ(index * 10 + 3000);
            s.setSlide((540 - barNormal.getWidth()) / 2, (barNormal.getHeight() + cSpace) * index + offsetY, i * 2 + 15);
            s.setVisible(true);
            bList.add(s);
            index++;
        }
        isWaiting = true;
    }

    /**
     * The buttons are released but the bar bitmaps are kept, so SetuptChoice can be called again.
     */
    public void CloseChoice() {
        isWaiting = false;
        for (IButton b : bList) {
            b.setVisible(false);
            b.disposeMin();
        }

        bList.clear();
    }

    public void Dispose() {
        for (IButton b : bList) {
            b.dispose();
        }

        bList.clear();
        try {
            barNormal.recycle();
            barSelected.recycle();
            barNormal = null;
            barSelected = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Update() {
        if (isWaiting) {
            if (wait <= 0)
                for (IButton b : bList) {
                    if (b == null) continue;
                    b.update();
                    // The first clicked button wins. The menu closes, and return ends the loop
                    // because bList was just cleared.
                    if (b.isClick()) {
                        index = b.index;
                        CloseChoice();
                        return;
                    }
                }
            else
                wait--;
        }
    }

    public boolean IsFinish() {
        return isWaiting == false;
    }
}
