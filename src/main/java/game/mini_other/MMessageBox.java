/*
 * Modal confirm dialog built from a faded-in background, a mask and a text layer, with an OK
 * button and an optional cancel button. The caller runs one init overload, then calls update each
 * frame and reads status afterwards: -1 while open, 1 after OK, 2 after cancel.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.root.MBase;
import game.root.RF;

public class MMessageBox extends MBase {
  public void init(String msg) {
    build("提示", msg, "确认", "取消");
  }
  
  public void init(String title, String msg) {
    build(title, msg, "确认", "取消");
  }
  
  public void init(String title, String msg, String ok, String cancel) {
    build(title, msg, ok, cancel);
  }
  
  private void build(String title, String msg, String ok, String cancel) {
    back = new ISprite(RF.loadBitmap("messageBox.png"));
    back.setZ(99999 + 1);
    back.opacity = 0;
    back.x = (540 - back.width) / 2;
    back.y = (960 - back.height) / 2;
    back.fadeTo(1.0f, 20);
    
    mask = RF.makerMask(99999);
    mask.fade(0, 1, 10);
    
    draw = new ISprite(IBitmap.CBitmap(412, 302));
    draw.x = back.x;
    draw.y = back.y;
    draw.setZ(99999 + 2);
    drawText(title, msg);
    
    Bitmap okBitmap = RF.loadBitmap("m_button_ok.png");
    Bitmap cancelBitmap = RF.loadBitmap("m_button_cancel.png");
    this.ok = new IButton(okBitmap, okBitmap, ok, null, false);
    this.ok.setZ(99999 + 3);
    // An empty cancel label drops the cancel button and moves OK to 20 px from the right edge,
    // into the cancel slot. Otherwise OK sits 140 px in so that cancel fits at the edge.
    if (cancel.length() <= 0) {
      this.ok.setX(back.x + back.width - this.ok.width() - 20);
    } else {
      this.ok.setX(back.x + back.width - this.ok.width() - 140);
    }
    this.ok.setY(back.y + back.height - 60);
    
    if (cancel.length() > 0) {
      close = new IButton(cancelBitmap, cancelBitmap, cancel, null, false);
      close.setZ(99999 + 4);
      close.setX(back.x + back.width - close.width() - 20);
      close.setY(back.y + back.height - 60);
    }
    
    status = -1;
    
    rund = true;
  }
  
  public void drawText(String tilie, String msg) {
    draw.clearBitmap();
    draw.drawText(RF.getSColor() + "\\s[30]" + tilie, 41, 11);
    draw.drawText(RF.getSColor() + "\\s[20]" + msg, 36, 91);
    draw.updateBitmap();
  }
  
  @Override
  public boolean update() {
    // On the frame a button is clicked, the box is disposed yet update still returns true. From
    // the next frame it returns false, so callers check status once it stops consuming frames.
    boolean up = true;
    
    if (!rund) {
      up = false;
    } else {
      ok.update();
      if (ok.isClick()) {
        status = 1;
        dispose();
      }
      
      if (close != null) {
        close.update();
        if (close.isClick()) {
          status = 2;
          dispose();
        }
      }
    }
    
    return up;
  }
  
  public void dispose() {
    // The back check skips sprite disposal when build never ran.
    if (back != null) {
      back.dispose();
      mask.disposeMin();
      if (close != null)
        close.dispose();
      ok.dispose();
      draw.dispose();
    }
    
    rund = false;
  }
  
  ISprite back, draw, mask;
  IButton ok, close;
  
  public int status = -1, mark;
}
