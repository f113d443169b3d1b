/*
 * Scrollable notice dialog: the message is drawn onto a sprite inside a viewport sized from the
 * background. update hands each frame to RF's drag and auto-scroll helpers before polling the
 * close and OK buttons, either of which disposes the dialog.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.MBase;
import game.root.RF;

public class MNotice extends MBase {
  public void init(String msg) {
    mask = RF.makerMask(999);
    mask.fade(0, 1, 20);
    
    back = new ISprite(RF.loadBitmap("title/notice_bg.png"));
    back.setZ(999 + 1);
    back.setXY((540 - back.width) / 2, (960 - back.height) / 2);
    
    close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
    close.setZ(999 + 2);
    close.setX(460);
    close.setY(back.y + 9);
    
    ok = new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"));
    ok.setZ(999 + 3);
    ok.setX((540 - ok.width()) / 2);
    ok.setY(back.y + back.height - ok.height() - 15);
    
    viewport = new IViewport(back.x + 22, back.y + 80, back.width - 20, back.height - 150);
    viewport.setZ(999 + 4);
    // Height is estimated in lines: one per segment split on a literal backslash-n, plus one per
    // 25 characters left once colour and size codes are removed, times 32 px. For example, 100
    // plain characters with two breaks give (4 + 3) * 32 = 224. endPos is the scroll limit and
    // goes negative when the text fits.
    int baseh = msg.split("\\\\n").length;
    int h = TextAnalysis(msg).length() / 25;
    h = (h + baseh) * 32;
    draw = new ISprite(IBitmap.CBitmap(viewport.width - 20, h), viewport);
    draw.drawText(RF.getSColor2() + "\\s[18]" + msg, 0, 0, true, 440);
    endPos = h - viewport.height;
    
    rund = true;
  }
  
  /**
   * Strips \C[r,g,b] and \S[n] codes, in either letter case, so they do not count toward the
   * height estimate.
   */
  private String TextAnalysis(String str) {
    String text = new String(str), codeL = "";
    codeL = "\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]";
    text = text.replaceAll(codeL, "");
    codeL = "\\\\[Ss]\\[([0-9]+)]";
    text = text.replaceAll(codeL, "");
    return text;
  }
  
  @Override
  public boolean update() {
    if (!rund) return false;
    
    if (RF.move_bar(viewport, endPos))
      return true;
    
    if (RF.auto_bar(viewport, endPos))
      return true;
    
    close.update();
    if (close.isClick()) {
      dispose();
      return true;
    }
    
    ok.update();
    if (ok.isClick()) {
      dispose();
      return true;
    }
    
    return true;
  }
  
  public void dispose() {
    mask.disposeMin();
    back.dispose();
    close.dispose();
    ok.dispose();
    draw.dispose();
    viewport.dispose();
    rund = false;
  }
  
  ISprite back, mask, draw;
  IButton close, ok;
  IViewport viewport;
  
  int endPos;
}
