/*
 * Runs the bag screen: a six-column grid of item slots in a vertically scrolling viewport, with
 * two tabs that rebuild the grid from RV.User.item (180 slots) or RV.User.showDres (90 slots).
 * Clicking a slot fills the description panel, moves the selection frame and records select and
 * id. The use button either opens the MItmeNum quantity picker or schedules event, which passes id
 * and num to LUser.userItem. Cleanup schedules clear, and both events refresh the grid, panel and
 * frame on success.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MItmeNum;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SItem extends SBase {

	IButton close;
	IButton user;
	IButton cleanUp;
	IViewport viewport;
	ISprite back;
	ISprite selt;
	ISprite draw;
	MItmeNum mItmeNum;

	Bitmap[] buttonB;

	/**
	 * Both tabs are given this same list through setOtherCheck.
	 */
	List<ICheck> checks;

	/**
	 * Rebuilt on every refresh; its length follows the tab.
	 */
	LItem[] items;
	/**
	 * Offset into the user's list for slot 0; the code shown only sets it to 0.
	 */
	int pageIndex;
	/**
	 * Id of the selected consumable or gem, otherwise -1; set by updateDraw.
	 */
	int id;
	/**
	 * Quantity for the next use. It is reset after each call, so a use that skips the picker
	 * passes 0.
	 */
	int num;
	/**
	 * Index into items of the selected slot; event and clear redraw it after refreshing.
	 */
	int select;

	RT.Event event = new RT.Event() {

		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.userItem(id, num);
			num = 0;
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				// The grid must be rebuilt before the panel reads items[select].
				updateItems();
				updateDraw(items[select]);
				updateSelect(select);
			}
			return false;
		}
	};
	
	RT.Event clear = new RT.Event(){

		boolean e;
		@Override
		public boolean SEvent() {
			e = LUser.itemClear();
			return false;
		}

		@Override
		public boolean EEvent() {
			if(e){
				updateItems();
				updateDraw(items[select]);
				updateSelect(select);
				MainActivity.ShowToast("整理完毕");
			}
			return false;
		}
		
	};

	@Override
	public void Init() {

		checks = new ArrayList<ICheck>();
		ICheck check1 = new ICheck(
				RF.loadBitmap("bag/bag_button_1.png"),
				RF.loadBitmap("bag/bag_button_0.png"), "", null, true);
		check1.setX(22);
		check1.setY(90);
		check1.setZ(20);
		checks.add(check1);
		check1.setOtherCheck(checks);

		ICheck check2 = new ICheck(
				RF.loadBitmap("bag/dress_button_1.png"),
				RF.loadBitmap("bag/dress_button_0.png"), "", null, false);
		check2.setX(132);
		check2.setY(90);
		check2.setZ(20);
		checks.add(check2);
		check2.setOtherCheck(checks);


		back = new ISprite(RF.loadBitmap("bag/bag_bg.jpg"));

		close = new IButton(RF.loadBitmap("bag/bag_backbutton_0.png"),
				RF.loadBitmap("bag/bag_backbutton_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);
		
		buttonB = new Bitmap[]{
				RF.loadBitmap("bag/bag_allbutton_0.png"),
				RF.loadBitmap("bag/bag_allbutton_1.png")
		};
		
		cleanUp = new IButton(
				RF.loadBitmap("bag/cleanup_button_0.png"),
				RF.loadBitmap("bag/cleanup_button_1.png"));
		cleanUp.setZ(10);
		cleanUp.setX(425);
		cleanUp.setY(100);
		
		user = new IButton(buttonB[0],buttonB[1],"使用",null,false);
		user.setZ(11);
		user.setX(400);
		user.setY(860);

		pageIndex = 0;

		draw = new ISprite(IBitmap.CBitmap(420, 200));
		draw.x = 35;
		draw.y = 770;
		draw.setZ(100);

		// Slots and the selection frame are children of this viewport, so their coordinates are
		// relative to its origin at (30, 150).
		viewport = new IViewport(30, 150, 480, 580);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;

		selt = new ISprite(RF.loadBitmap("bag/bag_choice.png"), viewport);
		selt.setZ(120);


		// Starts as all nulls, so the dispose loop in updateItems skips every entry on the first
		// call.
		items = new LItem[180];

		updateItems();
		updateDraw(items[0]);
		updateSelect(0);
		
		mItmeNum = new MItmeNum();
	}
	
	/**
	 * Linear search for the slot whose consumable config has this id; slots without one are
	 * skipped, and null is returned when nothing matches.
	 */
	public LItem findLt(int id){
		for(LItem i : items){
			if(i.cofitem != null){
				if(i.cofitem.id == id)
					return i;
			}
		}
		
		return null;
	}
	
	/**
	 * Same layout as updateItems, with 90 slots filled from the show-dress list.
	 */
	public void updateShowDress(){
		for(LItem item : items){
			if(item != null)
				item.dispose();
		}
		items = null;
		
		items = new LItem[90];
		
		for(int i = 0; i < items.length;i++){
			int index =  pageIndex+ i;
			// Six columns, 79 px across and 80 px down, with a 5 px inset: slot 7 sits at (84,
			// 85).
			int x = (i % 6) * 79 + 5;
			int y = (i / 6) * 80 + 5;
			if(index < RV.User.showDres.size()){
				DItem item = RV.User.showDres.get(index);
				items[i] = new LItem(item.id,item.type,x,y,i + 20,viewport);
				items[i].item.tag = item;
				// A count is drawn only for stacks larger than one.
				if(item.num > 1){
					items[i].drawNum(item.num);
				}
			}else{
				// type 100: empty slot, type 200: locked slot
				if(index < RV.User.itemMax){
					items[i] =  new LItem(0,100,x,y,i+20,viewport);
				}else{
					items[i] =  new LItem(0,200,x,y,i+20,viewport);
				}
			}
		}
	}

	/**
	 * Disposes the old slots, then fills 180 new ones from pageIndex onward; slots past the list
	 * are empty below itemMax and locked beyond it.
	 */
	public void updateItems() {

		for(LItem item : items){
			if(item != null)
				item.dispose();
		}
		
		items = null;
		items = new LItem[180];
		
		for (int i = 0; i < items.length; i++) {
			int index = pageIndex + i;
			int x = (i % 6) * 79 + 5;
			int y = (i / 6) * 80 + 5;
			if (index < RV.User.item.size()) {
				DItem item = RV.User.item.get(index);
				items[i] = new LItem(item.id,item.type,x,y,i + 20,viewport);
				items[i].item.tag = item;
				if(item.num > 1){
					items[i].drawNum(item.num);
				}
			}else{
				// type 100: empty slot, type 200: locked slot
				if(index < RV.User.itemMax){
					items[i] =  new LItem(0,100,x, y,i + 20, viewport);
				}else{
					items[i] =  new LItem(0,200,x, y,i + 20, viewport);
				}
			}
		}
	}

	public void updateSelect(int index){
		// The frame sits 4 px up and left of the slot origin, so slot 7 gives (80, 81).
		selt.x = (index % 6) * 79 + 5 - 4;
		selt.y = (index / 6) * 80 + 5 - 4;
	}
	
	public void updateDraw(LItem li){
		
		String title = "";
		String msg = "";
		// Reset so that only consumable and gem slots leave a usable id.
		id = -1;
		
		if(li.type == 0){
			title = li.cofitem.name;
			msg = li.cofitem.msg;
			id = li.cofitem.id;
			// The config code picks the button: 0 hides it, 400–499 labels it for combining, 900
			// and up for learning, anything else for using.
			if(li.cofitem.code == 0)
				user.setVisible(false);
			else{
				if(li.cofitem.code >= 400 && li.cofitem.code < 500){
					user.setVisible(true);
					user.drawTitle("合成");
				}else if(li.cofitem.code >= 900){
					user.setVisible(true);
					user.drawTitle("学习");
				}else{
					user.setVisible(true);
					user.drawTitle("使用");
				}
			}
		}else if(li.type == 1){
			// Equipment slots carry their DItem in the tag; an sLv above 1 is shown as a bonus of
			// sLv − 1, so sLv 3 reads "+ 2".
			DItem it = (DItem) li.item.tag;
			title = li.cofequip.name;
			title += " \\s[14](等级:" + it.lv + ")";
			if(it.sLv > 1)
				title += "  + "+ (it.sLv - 1);
			msg = li.cofequip.msg + "\\n";
			String[] names = new String[]{
					"体能","颜值","才艺","造型","名气","活跃"
			};
			// names runs parallel to the stat array, and only positive bonuses are listed.
			for(int j = 0; j < li.cofequip.ary.length ; j++){
				if(li.cofequip.ary[j] > 0){
					msg += names[j] + "+" + li.cofequip.ary[j]+ "  ";
				}
			}
			user.setVisible(false);
		}else if(li.type == 2){
			title = li.cofgem.name;
			msg = li.cofgem.msg;
			id = li.cofgem.id;
			user.setVisible(false);
		}else if(li.type == 100){
			title = "空";
			user.setVisible(false);
		}else if(li.type == 200){
			title = "未开启";
			msg = "获得背包扩展卷，即可解锁更多背包位置";
			user.setVisible(false);
		}
		
		draw.clearBitmap();
		draw.drawText("\\s[22]" + title, 10, 0);
		draw.drawText("\\s[18]" + msg, 0, 33, true, 400);

		draw.updateBitmap();
	}

	@Override
	public void update() {
		// Touch handling, the quantity picker and viewport scrolling each take the whole frame
		// when they report activity.
		if(RF.updateTouch())
			return;
		if(mItmeNum.update())
			return;
		if(viewport.updateMove())
			return;
		
		
		// A positive num means the picker has confirmed a quantity; it is cleared here so the
		// event is scheduled only once.
		if(mItmeNum.num > 0){
			num = mItmeNum.num;
			mItmeNum.num = 0;
			RV.rTask.SetMainEvent(event);
		}
		
		for(int i = 0; i < checks.size(); i++){
			checks.get(i).update();
			// Each tab that reports mouseOn rebuilds its grid and resets the selection to slot 0.
			if(checks.get(i).mouseOn){
				if(i == 0)
					updateItems();
				if(i == 1)
					updateShowDress();
				updateDraw(items[select = 0]);
				updateSelect(0);
			}
		}
		
		close.update();
		if(close.isClick()){
			this.dispose();
			IVal.scene = new SMain();
			return;
		}
		cleanUp.update();
		if(cleanUp.isClick()){
			RV.rTask.SetMainEvent(clear);
			return;
		}
		
		user.update();
		if(user.isClick()){
			DItem it = LItem.findItem(id, 0, "");
			// Code 900 items skip the picker and go straight to the event with the current num.
			if(items[select].cofitem.code == 900){
				RV.rTask.SetMainEvent(event);
				return;
			}
			// The picker opens only for stacks larger than one outside the 400–499 range, with the
			// stack size as its limit.
			if(it.num > 1 && (items[select].cofitem.code < 400 || items[select].cofitem.code >= 500)){
				DItem di = new DItem();
				di.type = 0;
				di.id = items[select].cofitem.id;
				mItmeNum.init(di, it.num, 0, 0);
			}else{
				RV.rTask.SetMainEvent(event);	
			}
			return;
		}
		
		// There is no break, so if several slots report a click in one frame, the last one becomes
		// the selection.
		for (int i = 0; i < items.length; i++) {
			LItem l = items[i];
			if (l != null) {
				if (l.isClick() != null) {
					updateDraw(l);
					updateSelect(i);
					select = i;
				}
			}
		}
	}

	@Override
	public void dispose() {
		user.dispose();
		cleanUp.dispose();
		close.dispose();
		back.dispose();
		draw.dispose();
		for(ICheck check : checks)
			check.dispose();
		checks.clear();
		checks = null;
		for (LItem l : items) {
			if (l != null)
				l.dispose();
		}
		selt.dispose();
		viewport.dispose();
	}
}
