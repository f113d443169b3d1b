/*
 * Runs the tower challenge screen. It draws the current and highest floor, this floor's required
 * power against the player's, and the remaining resets, plus a reward row that depends on the
 * floor. Buttons open the rules, the score shop, a reset confirmation, a sweep or a battle. Reset
 * and sweep are queued on RV.rTask as RT.Event objects: SEvent keeps the server result in a field
 * and EEvent uses it to redraw the text and rewards. The popups take each frame's input before any
 * button.
 */
package game.scene;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DBattle;
import game.data.DGet;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MGet;
import game.mini_other.MMessageBox;
import game.mini_other.MScoreShop;
import game.mini_other.MTowerRule;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class STower extends SBase{
	ISprite back;
	ISprite draw;
	IButton close;
	IButton rule;
	IButton go;
	IButton shop;
	IButton over;
	IButton restart;
	
	MMessageBox messageBox;
	MTowerRule mTowerRule;
	MScoreShop mScoreShop;
	MGet get;
	
	/**
	 * Reward icons for the current floor; rebuilt by updateItems after every floor change.
	 */
	LItem[] items;

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music*80);
		back = new ISprite(RF.loadBitmap("tower/tower_back.png"));
		// 512x580 canvas that updateDraw clears and repaints with all the floor text.
		draw = new ISprite(IBitmap.CBitmap(512, 580));
		draw.setZ(50);
		draw.x = 28;
		draw.y = 200;
		close = new IButton(RF.loadBitmap("tower/tower_back_0.png"),RF.loadBitmap("tower/tower_back_1.png"), "", null, false);
		close.setZ(3);
		close.setX(20);
		close.setY(20);
		
		rule = new IButton(RF.loadBitmap("tower/rulesbutton_0.png"),RF.loadBitmap("tower/rulesbutton_0.png"));
		rule.setX(285);
		rule.setY(140);
		rule.setZ(10);
		
		shop = new IButton(RF.loadBitmap("tower/shop_0.png"),RF.loadBitmap("tower/shop_1.png"));
		shop.setX(405);
		shop.setY(140);
		shop.setZ(10);
		
		go = new IButton(RF.loadBitmap("tower/start_0.png"),RF.loadBitmap("tower/start_1.png"));
		go.setX(70);
		go.setY(640);
		go.setZ(10);
		
		// Both sweep images switch to the disabled one once the current floor has reached the
		// highest floor.
		over = new IButton(RF.loadBitmap(RV.User.towerIndex<RV.User.towerMax?"tower/go_over_0.png":"tower/go_over_2.png"),RF.loadBitmap(RV.User.towerIndex<RV.User.towerMax?"tower/go_over_1.png":"tower/go_over_2.png"));
		over.setX(230);
		over.setY(640);
		over.setZ(10);
		
		// Both reset images switch to the disabled one when no reset is left.
		restart = new IButton(RF.loadBitmap(RV.User.towerTimes>0?"tower/restart_0.png":"tower/restart_2.png"),RF.loadBitmap(RV.User.towerTimes>0?"tower/restart_1.png":"tower/restart_2.png"));
		restart.setX(380);
		restart.setY(640);
		restart.setZ(10);
		
		messageBox = new MMessageBox();
		mTowerRule = new MTowerRule();
		mScoreShop = new MScoreShop();
		get =new MGet();
		
		updateDraw();
		updateItems();
	}
	
	/**
	 * Picks reward ids and counts by floor band (up to 20, 21-40, 41-60, 61-80, 81-100, above
	 * 100). Every fifth floor gets a larger set. For example, floor 45 is in 41-60 and 45%5==0, so
	 * ids {12,91,81} with counts {3,5,1}; floor 44 gives {11,91} with {3,1}.
	 */
	public void updateItems(){
		int[] ids = null;
		int[] nums = null;
		// Floor 0 or below also falls in this first band, so ids is always set before it is used
		// below.
		if(RV.User.towerIndex<=20){
			if(RV.User.towerIndex%5==0){
				ids = new int[]{12,91};
				nums = new int[]{1,5};
			}else{
				ids = new int[]{11,91};
				nums = new int[]{1,1};
			}
		}
		if(RV.User.towerIndex>20&&RV.User.towerIndex<=40){
			if(RV.User.towerIndex%5==0){
				ids = new int[]{12,91};
				nums = new int[]{2,5};
			}else{
				ids = new int[]{11,91};
				nums = new int[]{2,1};
			}
		}
		if(RV.User.towerIndex>40&&RV.User.towerIndex<=60){
			if(RV.User.towerIndex%5==0){
				ids = new int[]{12,91,81};
				nums = new int[]{3,5,1};
			}else{
				ids = new int[]{11,91};
				nums = new int[]{3,1};
			}
		}
		
		if(RV.User.towerIndex>60&&RV.User.towerIndex<=80){
			if(RV.User.towerIndex%5==0){
				ids = new int[]{13,91,81,1};
				nums = new int[]{2,5,1,1};
			}else{
				ids = new int[]{12,91};
				nums = new int[]{1,1};
			}
		}
		
		if(RV.User.towerIndex>80&&RV.User.towerIndex<=100){
			if(RV.User.towerIndex%5==0){
				ids = new int[]{13,91,81,2};
				nums = new int[]{3,5,2,1};
			}else{
				ids = new int[]{13,91};
				nums = new int[]{1,1};
			}
		}
		
		if(RV.User.towerIndex>100){
			if(RV.User.towerIndex%5==0){
				ids = new int[]{13,91,82,3};
				nums = new int[]{4,5,1,1};
			}else{
				ids = new int[]{13,91};
				nums = new int[]{2,1};
			}
		}
		
		// Old icons are disposed before replacing them, so none remain drawn after a floor change.
		if(items!=null){
			for (int i = 0; i < items.length; i++) {
				items[i].dispose();
			}
			items = null;
		}
		items = new LItem[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// The third argument steps by 85 per item from 60, and the last argument rises from
			// 100 with the index.
			items[i] = new LItem(ids[i], 0, i*85+60, 500,i+100);
			items[i].drawNum(nums[i]);
		}
		
	}
	
	public void updateDraw(){
		draw.clearBitmap();
		draw.drawText("\\s[25]当前层数："+RV.User.towerIndex+"层", 20, 27);
		draw.drawText("\\s[22]历史最高层："+RV.User.towerMax+"层", 20, 67);
		
		// Enemy level is floor squared halved with integer division, kept at least 1: floor 10
		// gives 50, and floor 1 gives 0, which is raised to 1.
		int lv = RV.User.towerIndex*RV.User.towerIndex/2;
		if(lv<=0){
			lv = 1;
		}
		
		DBattle.battleData bd = new DBattle().new battleData(lv, "时尚挑战");
		draw.drawText("\\s[18]本层星实力："+bd.getPow(), 60, 165);
		String color = "\\c[0,255,0]";
		// Our power is drawn in red when below this floor's power, otherwise in green.
		if(RV.User.ability<bd.getPow()){
			color="\\c[255,0,0]";
		}
		draw.drawText("\\s[18]我方星实力："+color+RV.User.ability, 270, 165);
		draw.drawText("\\s[18]剩余重置次数："+RV.User.towerTimes, 320, 520);
		draw.drawText("\\s[18]*重置次数每晚0点恢复", 30, 520);
		draw.updateBitmap();
	}
	
	/**
	 * Sweep event: goTower(2)'s result is kept in g so EEvent refreshes the screen and shows the
	 * rewards only when data came back.
	 */
	RT.Event goover = new RT.Event() {
		DGet g;
		@Override
		public boolean SEvent() {
			g = LUser.goTower(2);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(g!=null){
				updateDraw();
				updateItems();
				get.init(g, "挑战成功");
			}
			return false;
		}
	};

	@Override
	public void update() {
		
		// Any popup returning true ends the frame here, so buttons ignore touches while one is
		// open.
		if(RF.updateTouch()){
			return;
		}
		
		if(messageBox.update()) return;
		if(get.update()) return;
		if(mTowerRule.update()) return;
		if(mScoreShop.update()) return;
		
		// A confirmed message box starts the reset. Status is set to -1 first, so the same
		// confirmation does not queue reset again on the next frame.
		if(messageBox.status==1){
			messageBox.status = -1;
			RV.rTask.SetMainEvent(reset);
			return;
		}
		
		close.update();
		// dispose runs before the scene is replaced, so this screen's sprites and buttons are
		// released.
		if(close.isClick()){
			dispose();
			IVal.scene = new SMain();
			return;
		}
		
		rule.update();
		if(rule.isClick()){
			mTowerRule.init();
			return;
		}
		
		shop.update();
		if(shop.isClick()){
			mScoreShop.init(1);
			return;
		}
		
		restart.update();
		if(restart.isClick()){
			// Only a reset count above 0 opens the confirm box; otherwise a toast is shown and
			// nothing is queued.
			if(RV.User.towerTimes>0){
				messageBox.init("提示", "是否花费1点重置次数，将层数重置为1层？\\n\\n重置后可重新挑战获得奖励，\\n也可一键扫荡快速通关领取奖励");
			}else{
				MainActivity.ShowToast("重置次数已用尽");
			}
			return;
		}
		
		over.update();
		if(over.isClick()){
			// Sweeping is refused once the current floor equals or exceeds the highest floor
			// reached.
			if(RV.User.towerIndex>=RV.User.towerMax){
				MainActivity.ShowToast("已达到历史最高层，无法继续扫荡");
			}else{
				RV.rTask.SetMainEvent(goover);
			}
		}
		
		go.update();
		if(go.isClick()){
			// The battle foe is built with the same level formula as updateDraw, so the shown
			// power matches the fight.
			dispose();
			RV.isShow = true;
			
			int lv = RV.User.towerIndex*RV.User.towerIndex/2;
			if(lv<=0){
				lv = 1;
			}
			
			DBattle.battleData bd = new DBattle().new battleData(lv, "时尚挑战");
			
			IVal.scene = new SBattle(3, bd,0);
			return;
		}
		
	}
	
	/**
	 * Reset event: the updateTower outcome is kept in e, and the screen is redrawn with a toast
	 * only when it returned true.
	 */
	RT.Event reset = new RT.Event() {
		boolean e;
		@Override
		public boolean SEvent() {
			e = LUser.updateTower();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(e){
				updateDraw();
				updateItems();
				MainActivity.ShowToast("时尚阶梯已重置");
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		draw.dispose();
		rule.dispose();
		go.dispose();
		shop.dispose();
		over.dispose();
		restart.dispose();
		
		// Items may be null if Init did not finish, so the check guards this loop.
		if(items!=null){
			for (int i = 0; i < items.length; i++) {
				items[i].dispose();
			}
			items = null;
		}
	}

}
