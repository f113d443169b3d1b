/*
 * Mission detail popup that shows a mission's cost, remaining tries, rewards and item drops, and
 * lets the player buy tries, sweep a three-star mission once or ten times, or enter it. Presses
 * that change user data queue an RT.Event on RV.rTask. Its SEvent calls LUser and stores the
 * result, and its EEvent redraws the panel and opens the reward or level-up popup from that stored
 * result. update feeds frames first to those popups and the confirm box, so the panel's buttons
 * are ignored while one is open. Entering a mission replaces IVal.scene and disposes the calling
 * scene, the optional MItemFrom and this popup.
 */
package game.mini_other;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DBattle;
import game.data.DGet;
import game.data.DItem;
import game.data.DMFrame;
import game.data.DSMS;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SBase;
import game.scene.SBattle;
import game.scene.SSMS;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

public class MMissionData extends MBase {
  public void init(DMFrame.data data, SBase main, MItemFrom up) {
    this.data = data;
    
    mask = RF.makerMask(1999);
    mask.fade(0, 1, 10);
    
    back = new ISprite(IBitmap.CBitmap(470, 632));
    back.setZ(2000);
    back.x = 35;
    back.y = 164;
    
    add = new IButton(RF.loadBitmap("mission/mission_add_0.png"), RF.loadBitmap("mission/mission_add_1.png"));
    add.setZ(2050);
    add.setX(275);
    add.setY(310);
    
    updateDraw();
    
    go10 = new IButton(RF.loadBitmap("mission/quicklypass10_0.png"), RF.loadBitmap("mission/quicklypass10_1.png"), " ", null, false);
    go10.setZ(2002);
    go10.setX(46);
    go10.setY(710);
    go = new IButton(RF.loadBitmap("mission/quicklypass1_0.png"), RF.loadBitmap("mission/quicklypass1_1.png"), " ", null, false);
    go.setZ(2003);
    go.setX(159);
    go.setY(710);
    updateButton();
    pass = new IButton(RF.loadBitmap("mission/nbpass_0.png"), RF.loadBitmap("mission/nbpass_1.png"), "", null, false);
    pass.setZ(2004);
    pass.setX(272);
    pass.setY(710);
    ingo = new IButton(RF.loadBitmap("mission/mstart_0.png"), RF.loadBitmap("mission/mstart_1.png"), "", null, false);
    ingo.setZ(2005);
    ingo.setX(385);
    ingo.setY(710);
    
    // data.item is a comma list of entries whose part before ":" is the id. An "e" prefix makes
    // LItem kind 1, "d" makes kind 2, and a bare number makes kind 0. Items sit 85 px apart
    // starting at x 80, so the third entry (i = 2) lands at x 250, z 2012.
    items = new ArrayList<LItem>();
    if (data.item.length() > 0) {
      String[] is = data.item.split(",");
      for (int i = 0; i < is.length; i++) {
        String id = is[i].split(":")[0];
        int x = i * 85 + 80, y = 515, d = 0;
        if (id.substring(0, 1).equals("e")) {
          d = Integer.valueOf(id.substring(1));
          items.add(new LItem(d, 1, x, y, i + 2010));
        } else if (id.substring(0, 1).equals("d")) {
          d = Integer.valueOf(id.substring(1));
          items.add(new LItem(d, 2, x, y, i + 2010));
        } else {
          d = Integer.valueOf(id);
          items.add(new LItem(d, 0, x, y, i + 2010));
        }
      }
    }
    
    close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"), "", null, false);
    close.setZ(2011);
    close.setX(442);
    close.setY(179);
    
    scene = main;
    mupdate = up;
    
    mGet = new MGet();
    levelUp = new MLevelUp();
    messageBox = new MMessageBox();
    
    if (RF.isTeach(0, 4))
      RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始游戏\\c[255,255,255]查看短信。", ingo);
    if (RF.isTeach(0, 10))
      RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始游戏\\c[255,255,255]", ingo);
    if (RF.isTeach(0, 13))
      RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始游戏\\c[255,255,255]", ingo);
    if (RF.isTeach(0, 33))
      RV.teach.addTask("李老师", "点击\\c[255,0,0]开始游戏\\c[255,255,255]", ingo);
    
    rund = true;
  }
  
  /**
   * Labels the sweep buttons by whether item 70 covers the cost. Ten or more give go10 the voucher
   * x10 label, and one or more give go the voucher x1 label; otherwise the gem labels are used.
   * Each label is centred by measuring it at text size 15: a 90 px label on a 120 px button starts
   * at x 15.
   */
  public void updateButton() {
    Paint p = new Paint();
    String s; int w; DItem di = null;
    
    di = LItem.findItem(70, 0, null);
    if (di != null && di.num >= 10)
      s = "通关券×10";
    else
      s = "钻石×10";
    
    p.setTextSize(15);
    w = IFont.GetWidth(s, p);
    go10.drawTitle("\\s[15]" + s, (go10.width() - w) / 2, 40);
    
    if (di != null && di.num >= 1)
      s = "通关券×1";
    else
      s = "钻石×1";

    w = IFont.GetWidth(s, p);
    go.drawTitle("\\s[15]" + s, (go.width() - w) / 2, 40);
  }
  
  /**
   * SEvent records whether LUser.MissionAdd succeeded, so EEvent redraws and toasts only after a
   * successful purchase.
   */
  RT.Event buyTimes = new RT.Event() {
    boolean bought;
    
    @Override
    public boolean SEvent() {
      bought = LUser.MissionAdd(data.findex, data.id);
      return false;
    }
    
    @Override
    public boolean EEvent() {
      if (bought) {
        updateDraw();
        MainActivity.ShowToast("成功购买挑战次数");
      }
      return false;
    }
  };
  
  /**
   * Set by either sweep event once a reward arrives; update reads and clears it to decide whether
   * a level-up call is queued.
   */
  boolean isPassed;
  
  /**
   * The single sweep passes mode 1 to MissionComplete. A null reward leaves the panel unchanged
   * and isPassed false.
   */
  RT.Event goEvent = new RT.Event() {
    DGet reward;
    
    @Override
    public boolean SEvent() {
      reward = LUser.MissionComplete(data.findex, data.id, 1, 3);
      return false;
    }
    
    @Override
    public boolean EEvent() {
      if (reward != null) {
        updateDraw();
        updateButton();
        mGet.init(reward, "获得金币:300  获得经验:" + (RV.User.level * 12));
        isPassed = true;
      }
      return false;
    }
  };

  /**
   * Same flow with mode 2; the shown gold and experience are ten times the single sweep's.
   */
  RT.Event goEventTen = new RT.Event() {
    DGet reward;
    
    @Override
    public boolean SEvent() {
      reward = LUser.MissionComplete(data.findex, data.id, 2, 3);
      return false;
    }
    
    @Override
    public boolean EEvent() {
      if (reward != null) {
        updateDraw();
        updateButton();
        mGet.init(reward, "获得金币:3000  获得经验:" + (RV.User.level * 12 * 10));
        isPassed = true;
      }
      return false;
    }
  };
  
  /**
   * Runs LUser.levelUp and opens the level-up popup only when it reports success.
   */
  RT.Event oEvent = new RT.Event() {
    boolean leveledUp;
    
    @Override
    public boolean SEvent() {
      leveledUp = LUser.levelUp();
      return false;
    }
    
    @Override
    public boolean EEvent() {
      if (leveledUp) {
        levelUp.init(new int[] {60, 30, 40, 10, 20, 18});
      }
      return false;
    }
  };
  
  @Override
  public boolean update() {
    if (!rund) return false;
    
    // Popups take priority in this order; any one returning true ends the frame before the panel's
    // buttons are polled.
    if (mGet.update()) return true;
    if (levelUp.update()) return true;
    if (messageBox.update()) return true;
    
    // Status is reset to 0 so that one OK press is handled once. Below 200 gems, no purchase is
    // queued.
    if (messageBox.status == 1) {
      messageBox.status = 0;
      if (RV.User.gem < 200) {
        MainActivity.ShowToast("钻石不足");
        return false;
      }
      RV.rTask.SetMainEvent(buyTimes);
      return false;
    }
    
    if (isPassed) {
      // A level-up is queued only when expNow exceeds expMax. isPassed is cleared either way, so each
      // clear checks once.
      if (RV.User.expNow > RV.User.expMax) {
        RV.rTask.SetMainEvent(oEvent);
      }
      isPassed = false;
    }
    
    add.update();
    if (add.isClick()) {
      messageBox.init("提示", "是否花费200钻石购买99次通关次数？");
      return false;
    }
    
    close.update();
    if (close.isClick()) {
      dispose();
      return false;
    }
    
    go10.update();
    if (go10.isClick()) {
      // The ten-sweep needs ten vouchers of item 70 or, failing that, at least 10 gems. It also
      // needs ten tries left, a three-star score, energy for ten runs (tl 6 needs 60) and a free
      // bag slot. Checks stop at the first failure with a toast.
      DItem item = LItem.findItem(70, 0, null);
      if (item == null || item.num < 10) {
        if (RV.User.gem < 10) {
          MainActivity.ShowToast("通关卷不足");
          return true;
        }
      }
      if (data.timesNow < 10) {
        MainActivity.ShowToast("挑战次数不足");
        return true;
      }
      if (data.score != 3) {
        MainActivity.ShowToast("只有三星通过才能进行快速通关");
        return true;
      }
      if (RV.User.energy < data.tl * 10) {
        MainActivity.ShowToast("体力不足");
        return true;
      }
      if (RV.User.item.size() >= RV.User.itemMax) {
        MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
        return true;
      }
      RV.rTask.SetMainEvent(goEventTen);
      return true;
    }
    
    go.update();
    if (go.isClick()) {
      // The gem check applies only when item 70 is absent altogether. Then one try, three stars,
      // energy of tl and a bag slot are required.
      DItem item = LItem.findItem(70, 0, null);
      if (item == null && RV.User.gem < 1) {
        MainActivity.ShowToast("钻石不足");
        return true;
      }
      if (data.timesNow <= 0) {
        MainActivity.ShowToast("挑战次数不足");
        return true;
      }
      if (data.score != 3) {
        MainActivity.ShowToast("只有三星通过才能进行快速通关");
        return true;
      }
      if (RV.User.energy < data.tl) {
        MainActivity.ShowToast("体力不足");
        return true;
      }
      if (RV.User.item.size() >= RV.User.itemMax) {
        MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
        return true;
      }
      RV.rTask.SetMainEvent(goEvent);
      return true;
    }
    
    ingo.update();
    if (ingo.isClick()) {
      // Entry checks bag space, energy and tries. Types 0 and 3 both open the SMS scene, with
      // modes 0 and 1; type 1 opens a story and type 2 a battle.
      RV.isDate = false;
      if (RV.User.item.size() >= RV.User.itemMax) {
        MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
        return true;
      }
      if (RV.User.energy < data.tl) {
        MainActivity.ShowToast("体力不足");
        return true;
      }
      if (data.timesNow <= 0) {
        MainActivity.ShowToast("挑战次数不足");
        return true;
      }
      if (data.type == 0) {
        DSMS.DMapInfo map = RV.SMS.findMap(data.typeId);
        IVal.scene = new SSMS(map, data, 0);
      } else if (data.type == 1) {
        IVal.scene = new SStory(data);
      } else if (data.type == 2) {
        IVal.scene = new SBattle(1, data);
      } else if (data.type == 3) {
        DSMS.DMapInfo map = RV.SMS.findMap(data.typeId);
        IVal.scene = new SSMS(map, data, 1);
      }
      // The chapter index is kept so that a later scene, such as the lose panel, can return to
      // this chapter's mission select. The caller scene, the MItemFrom and this popup are then
      // disposed.
      RV.goChapIndex = data.findex;
      if (mupdate != null) mupdate.dispose();
      scene.dispose();
      dispose();
      return true;
    }
    
    // Items get their per-frame update only when no button handled this frame.
    for (LItem i : items)
      i.update();
    
    return true;
  }
  
  public void dispose() {
    back.dispose();
    close.dispose();
    go10.dispose();
    go.dispose();
    pass.dispose();
    ingo.dispose();
    mask.disposeMin();
    for (LItem i : items)
      i.dispose();
    add.dispose();
    rund = false;
  }
  
  /**
   * Redraws the whole info panel from data and the current user; call it after tries, items or
   * ability change. The icon is picked with data.type as an index into fils, so type must be 0 to
   * 3.
   */
  public void updateDraw() {
    back.clearBitmap();
    
    String[] fils = new String[]{"message.png", "story.png", "pk.png", "bbs.png"};
    
    back.drawBitmap(RF.loadBitmap("mission/missiontip_bar.png"), 0, 0, true);
    back.drawBitmap(RF.loadBitmap("mission/" + fils[data.type]), 30, 100, true);
    
    back.drawText(RF.getSColor() + "\\s[24]" + data.name, 105, 100);
    back.drawText(RF.getSColor() + "\\s[16]消耗体力：" + data.tl, 105, 130);
    back.drawText(RF.getSColor() + "\\s[16]剩余次数：" + data.timesNow + "/" + data.times, 105, 150);
    
    if (data.type == 2) {
      back.drawBitmap(RF.loadBitmap("mission/mypower.png"), 275, 95, true);
      
      back.drawText(RF.getSColor() + "\\s[18]对战人：" + data.who, 50, 240);
      
      DBattle.battleData bd = RV.Battle.findBattle(data.typeId);
      // Opponent strength is the battle power plus a quarter, truncated, so 800 becomes 1000. It
      // is drawn green when the user's ability reaches it and red when below.
      int pow = (int)(bd.getPow() + bd.getPow() * 0.25f);
      String s = "\\c[41,118,23]";
      if (RV.User.ability < pow)
        s = "\\c[255,0,0]";
      back.drawText(RF.getSColor() + "\\s[18]对方星实力：" + s + pow, 220, 240);
      
      Paint p = new Paint();
      p.setTextSize(18);
      // The user's ability is centred in a 158 px wide area starting at x 275, so a 40 px wide
      // number is drawn at x 334.
      int w = IFont.GetWidth(RV.User.ability + "", p);
      back.drawText(RF.getSColor() + "\\s[18]" + RV.User.ability, (158 - w) / 2 + 275, 137);
    } else {
      back.drawText(RF.getSColor() + "\\s[18]对话人：" + data.who, 50, 240);
    }
    
    back.drawText(RF.getSColor() + "\\s[18]金币：300        经验：" + RV.User.level * 10, 30, 480);
    
    back.updateBitmap();
  }
  
  SBase scene;
  MItemFrom mupdate;
  DMFrame.data data;
  ISprite back, mask;
  IButton go10, go, pass, ingo, close, add;
  MMessageBox messageBox;
  List<LItem> items;
  
  MGet mGet;
  MLevelUp levelUp;
}
