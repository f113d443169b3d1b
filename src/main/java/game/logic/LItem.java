/*
 * Turns a config id into a bag-slot tile made of two sprites. The frame `back` sits at depth z,
 * and the icon layer `item` sits at z+1 on a blank bitmap the size of the frame. drawFor paints
 * the same tile straight onto an existing sprite instead. Static helpers scan the config lists in
 * RV and the user's inventory and equipment for the entries these tiles show. Moving, fading,
 * sliding and actions go to both sprites together so the layers stay aligned, and update shows the
 * entry's name and message when the icon is tapped.
 */
package game.logic;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DEquipCof;
import game.data.DGemCof;
import game.data.DItem;
import game.data.DItemCof;
import game.data.DSuit;
import game.root.RF;
import game.root.RV;

import java.util.Map;

public class LItem {
	// 0 物品
	// 1 装备
	// 2 宝石
	// 100 背包空位
	// 200 背包锁位
	// 300 碎片
	public int type;
	/**
	 * Frame sprite. It stays null for types 0 to 2 when the id has no config, yet getX, getY,
	 * opacity, setXY, slideTo and addAction all dereference it.
	 */
	public ISprite back;
	/**
	 * Icon layer; null for empty and locked slots, so every method that touches it checks first.
	 */
	public ISprite item;

	// 数据库属性
	public DItemCof cofitem;
	public DEquipCof cofequip;
	public DGemCof cofgem;

	public LItem(int id, int t, int x, int y, int z) {
		init(id, t, x, y, z, null);
	}

	public LItem(int id, int t, int x, int y, int z, IViewport vp) {
		init(id, t, x, y, z, vp);
	}

	public void init(int id, int t, int x, int y, int z, IViewport vp) {
		type = t;
		DItemCof cofi = null;
		DEquipCof cofe = null;
		DGemCof cofg = null;

		// Only types 0, 1 and 2 look up a config; an id with no match leaves it null and no sprite
		// is made.
		if (type == 0)
			cofi = findItemCof(id);
		else if (type == 1)
			cofequip = cofe = findEquipCof(id);
		else if (type == 2)
			cofgem = cofg = findGem(id);
		else if (type == 100)
			back = new ISprite(RF
					.cacheBitmapA("bag/empty_back.png"),vp);
		else if (type == 200)
			back = new ISprite(RF
					.cacheBitmapA("bag/lock_back.png"),vp);
		else if (type == 300){
			back = new ISprite(RF
					.cacheBitmapA("bag/empty_back.png"),vp);
			item = new ISprite(IBitmap.CBitmap(back.width,back.height),vp);
			item.drawBitmap(
					RF.cacheBitmapA("suipian.png"), 0, 0, false);
		}

		if (cofg != null){ 
			// Frame art is picked by level, counted from 1, so level 1 uses ItemBack[0].
			back = new ISprite(RV.ItemBack[cofg.lv - 1],vp);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vp);
			item.drawBitmap(
					RF.cacheBitmapR("icon/" + cofg.icon + ".png"), 0, 0, false);
		}

		if (cofi != null) {
			back = new ISprite(RV.ItemBack[cofi.lv - 1],vp);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vp);
			// Code 900 gets an extra backdrop drawn first so the icon lands on top of it.
			if(cofi.code == 900)
				item.drawBitmap(
					RF.cacheBitmapR("icon/icon_back.png"), 0, 0, false);
			
			item.drawBitmap(
					RF.cacheBitmapR("icon/" + cofi.pic + ".png"), 0, 0, false);

			// Codes 400 to 402 get the overlay drawn last, over the icon.
			if (cofi.code == 400 || cofi.code == 401 || cofi.code == 402)
				item.drawBitmap(
						RF.cacheBitmapA("suipian.png"), 0, 0, false);
			
			cofitem = cofi;
		}

		if (cofe != null) {
			back = new ISprite(RV.ItemBack[cofe.lv - 1],vp);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vp);
			item.drawBitmap(
					RF.cacheBitmapR("icon/" + cofe.pic + ".png"), 0, 0, false);
						
			cofitem = cofi;
		}

		if (back != null){
			back.setXY(x, y);
			back.setZ(z);
		}
			
		// The icon bitmap is refreshed only after all drawing, then placed one level above the
		// frame.
		if (item != null) {
			item.updateBitmap();
			item.setXY(x, y);
			item.setZ(z + 1);
		}
	}

	/**
	 * Prints a count on the icon, right-aligned so the text ends at x 68 and sits at y 55; if
	 * "X12" measures 20 px it starts at 48. Without an icon layer nothing is drawn.
	 */
	public void drawNum(int num) {
		if (item != null) {
			Paint p = new Paint();
			p.setTextSize(16);
			String str = "X" + num;
			int w = IFont.GetWidth(str, p);
			
			item.drawText("\\c[74,19,41]\\s[16]" + str, 68 - w, 55, 2, new IColor("255,251,137"));
					
			item.updateBitmap();
		}
	}
	
	/**
	 * Same drawing as init but onto the given sprite at x, y, without the code 900 backdrop and
	 * with nothing for type 300. Returns the config it drew as Object (item first, then equipment,
	 * then gem), or null for slots and unknown ids, so callers must cast by t.
	 */
	public static Object drawFor(ISprite is,int id, int t, int x, int y, int num) {
		// 0 物品
		// 1 装备
		// 2 宝石
		// 如果不是这三种就是 空位(100) 锁位置(200)
		DItemCof cofi = null;
		DEquipCof cofe = null;
		DGemCof cofg = null;

		if (t == 0)
			cofi = findItemCof(id);
		else if (t == 1)
			cofe = findEquipCof(id);
		else if (t == 2)
			cofg = findGem(id);
		else if (t == 100)
			is.drawBitmap(RF.cacheBitmapA("bag/empty_back.png"),
					x, y, false);
		else if (t == 200)
			is.drawBitmap(RF.cacheBitmapA("bag/lock_back.png"),
					x, y, false);

		if (cofi != null) {
			is.drawBitmap(RV.ItemBack[cofi.lv - 1], x, y, false);
			is.drawBitmap(
					RF.cacheBitmapR("icon/" + cofi.pic + ".png"), x, y, false);

			if (cofi.code == 400 || cofi.code == 401 || cofi.code == 402)
				is.drawBitmap(RF.cacheBitmapA("suipian.png"), x, y,
						false);
			is.updateBitmap();
		}

		if (cofe != null) {
			is.drawBitmap(RV.ItemBack[cofe.lv - 1], x, y, false);
			is.drawBitmap(
					RF.cacheBitmapR("icon/" + cofe.pic + ".png"), x, y, false);
			is.updateBitmap();
		}

		if (cofg != null) {
			is.drawBitmap(RV.ItemBack[cofg.lv - 1], x, y, false);
			is.drawBitmap(
					RF.cacheBitmapR("icon/" + cofg.icon + ".png"), x, y, false);
			is.updateBitmap();
		}
		
		// A count of zero or less draws no label.
		if (num > 0) {
			Paint p = new Paint();
			p.setTextSize(16);
			String str = "X" + num;
			int w = IFont.GetWidth(str, p);
			is.drawText("\\c[74,19,41]\\s[16]" + str, x + 68 - w, y + 55,
					2,new IColor("255,251,137"));
			is.updateBitmap();
		}
		
		if(cofi == null){
			if(cofe != null)
				return cofe;
			else if(cofg != null)
				return cofg;
			else
				return null;
		}
		 return cofi;
	}
	
	public static DSuit findSuit(int id){
		for(DSuit s : RV.suits)
			if(s.id == id)
				return s;
		return null;
	}

	/**
	 * Linear scan returning the first match; equipment (t 1) must also match the unique string,
	 * and any other t returns null.
	 */
	public static DItem findItem(int id, int t, String oneID) {
		DItem it = null;
		for (int i = 0; i < RV.User.item.size(); i++) {
			it = RV.User.item.get(i);
			if (t == 0) {
				if (it.id == id && it.type == t)
					return it;
			} else if (t == 1) {
				if (it.id == id && it.type == t && it.one.equals(oneID))
					return it;
			}
		}
		return null;
	}
	
	/**
	 * Counts each inventory entry of type 1 with this id, so two copies give 2.
	 */
	public static int findEquipNum(int id){
		int num = 0;
		for (DItem it : RV.User.item) {
			if (it.type == 1 && it.id == id)
				num++;
		}
			
			return num;
	}

	public static DItem findJewel(String oneID) {
		DItem it = null;
		for (int i = 0; i < RV.User.item.size(); i++) {
			it = RV.User.item.get(i);
			if (it.type == 2 && it.one.equals(oneID))
				return it;
		}
		return null;
	}
	
	public static DGemCof findGem(int id){
		for(DGemCof gc : RV.gemCofs)
			if(gc.id == id)
				return gc;
		return null;
	}

	/**
	 * Searches worn equipment values and returns the first hit in the map's iteration order, or
	 * null.
	 */
	public static DItem findEquip(int id) {
		for (Map.Entry<String, DItem> it : RV.User.equip.entrySet())
			if (it.getValue().id == id)
				return it.getValue();
		return null;
	}

	public static DItem findEquip(String oneID) {
		for (Map.Entry<String, DItem> it : RV.User.equip.entrySet())
			if (it.getValue().one.equals(oneID))
				return it.getValue();
		return null;
	}

	public static DItemCof findItemCof(int id) {
		for (DItemCof ic : RV.itemCofs) {
			if (ic.id == id)
				return ic;
		}
		return null;
	}

	public static DEquipCof findEquipCof(int id) {
		for (DEquipCof ec : RV.equipCofs) {
			if (ec.id == id)
				return ec;
		}
		return null;
	}

	/**
	 * Tips appear only on touch-up over a selected icon; types 100, 200 and 300 show nothing.
	 */
	public void update() {
		if(item != null)
			if (item.isSelected() && IInput.OnTouchUp) {
				if (type == 0)
					MainActivity.ShowTips(cofitem.name, cofitem.msg);
				else if (type == 1)
					MainActivity.ShowTips(cofequip.name, cofequip.msg);
				else if(type == 2)
					MainActivity.ShowTips(cofgem.name,cofgem.msg);
			}
	}
	
	public int getX(){return back.x;}
	public int getY(){return back.y;}
	public void opacity(int o){
		back.opacity = o;
		if(item != null)
			item.opacity = o;
	}
	
	public void setXY(int x,int y){
		back.x = x;back.y = y;
		if(item != null){
			item.x = x;
			item.y = y;
		}
	}

	public void slideTo(int eX, int eY, int frames) {
		back.slideTo(eX, eY, frames);
		if (item != null)
			item.slideTo(eX, eY, frames);
	}

	public void addAction(IPlane.action ac, float... arg) {
		back.addAction(ac, arg);
		if (item != null)
			item.addAction(ac, arg);
	}

	/**
	 * Tests the frame, not the icon, so empty and locked slots are clickable too; returns this or
	 * null.
	 */
	public LItem isClick() {
		if (back != null && back.isSelected() && IInput.OnTouchUp)
			return this;
		return null;
	}

	public void dispose() {
		if (item != null)
			item.disposeMin();
		if (back != null)
			back.disposeMin();
	}
}
