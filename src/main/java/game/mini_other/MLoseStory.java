/*
 * Shows a lose-result panel over the current scene. On the first touch release it tears down the
 * panel and the owning scene, then switches to the next scene. init must run before update, and
 * update reports the panel as active for as long as it is running.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SBase;
import game.scene.SHi;
import game.scene.SMisSelect;
import game.scene.SNotice;
import game.scene.STower;

public class MLoseStory extends MBase {
  public void init(SBase main) {
    this.main = main;
    
    Bitmap bmp = RF.loadBitmap("mission/lose_back2.png");
    back = new ISprite(IBitmap.CBitmap(bmp.getWidth(), bmp.getHeight()));
    // Sits one layer above the 9999 mask made below, centred on a 540x960 canvas.
    back.setZ(9999 + 1);
    back.x = (540 - back.width) / 2;
    back.y = (960 - back.height) / 2;
    back.drawBitmap(bmp, 0, 0, true);
    back.drawText("\\s[14]通关度达到34%以上", 160, 245);
    back.drawText("\\s[14]通关度达到67%以上", 160, 273);
    back.drawText("\\s[14]通关度达到100%", 160, 301);
    back.updateBitmap();
    
    mask = RF.makerMask(9999);
    mask.fade(0, 1, 20);
    rund = true;
  }
  
  @Override
  public boolean update() {
    boolean up = false;
    if (rund) {
      if (IInput.OnTouchUp) {
        dispose();
        main.dispose();
        // Flags are checked in a fixed priority: notice, then show, then hi. Only the one taken is
        // cleared. With none set, the mission select opens at the chapter stored in
        // RV.goChapIndex.
        if (RV.isNotice) {
          RV.isNotice = false;
          IVal.scene = new SNotice();
        } else if (RV.isShow) {
          RV.isShow = false;
          IVal.scene = new STower();
        } else if (RV.isHi) {
          RV.isHi = false;
          IVal.scene = new SHi();
        } else {
          IVal.scene = new SMisSelect(RV.goChapIndex);
        }
        up = true;
      }
      
      up = true;
    }
    return up;
  }
  
  public void dispose() {
    back.dispose();
    mask.disposeMin();
    rund = false;
  }
  
  ISprite back, mask;
  SBase main;
}
