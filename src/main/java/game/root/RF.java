/*
 * Static helpers shared by the game's screens, mostly reading and writing global state in RV and
 * the touch flags in IInput. Dragging runs in two steps: each frame move_bar or move_bar_l follows
 * the finger, and on touch-up it sets a flag that auto_bar or auto_bar_l reads to step the
 * viewport back inside its bounds. Each axis keeps one pair of static flags for every viewport
 * that uses it. Bitmaps load from res/ paths or from RV.fileList entries, optionally through
 * RV.cacheBitmap, which clearCache recycles and empties as a whole. The rest formats times, money
 * and equipment text with inline size and colour codes, queues bounce animations and paints
 * nine-piece frames.
 */
package game.root;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DActivityCof;
import game.data.DEquipCof;
import game.data.DItem;
import game.data.DNotice;
import game.data.DSuit;
import game.logic.LItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RF {

	/**
	 * True only when the saved tutorial step for this index equals step, and then it also records
	 * the index in RV.teach as a side effect.
	 */
	public static boolean isTeach(int index,int step)
	{
		if(RV.save.teachIndex[index] == step)
		{
			RV.teach.index = index;
			return true;
		}
		return false;
	}
	
	public static boolean isTeachGo(int index,int step)
	{
		// A saved step of -1 counts as past every step, so any step passes.
		if(RV.save.teachIndex[index] == -1) return true;
		return RV.save.teachIndex[index] >= step;
	}
	
	/**
	 * Reads the field as a string and parses it; a missing key or a non-numeric value both give
	 * -1, which a real stored -1 also gives.
	 */
	public static int JInt(JSONObject js,String name)
	{
		try {
			return Integer.valueOf(js.getString(name));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Set while a horizontal drag has moved the viewport; turned into isMove_l on touch-up, which
	 * starts the spring-back in auto_bar_l.
	 */
	static boolean reMove_l;
	static boolean isMove_l;
	// Horizontal drag of a viewport; returns true while a drag is in progress.
	public static boolean move_bar_l(IViewport viewport,int op)
	{
		// Touches that moved 10 units or less since the last frame are ignored, so taps don't
		// scroll.
		if(IInput.OnTouchMove == false || viewport.IsIn() == false || Math.abs(IInput.TouchDX - IInput.TouchX) <= 10)
		{
			if(reMove_l == true && IInput.OnTouchUp)
			{
				reMove_l = false;
				isMove_l = true;
			}
			return false;
		}
		 
		// The finger's travel since the last frame is scaled by IVal.SZoomF to screen units before
		// it is applied.
		int ox = (int)(viewport.ox - (IInput.TouchDX - IInput.TouchX) * IVal.SZoomF);
		// Allowed range is from -op - 300 up to 300, or 0 to 300 when op is 0 or negative; a drag
		// that would leave it is dropped whole, not clamped.
		if(ox <= 300 && ox >= (op>0 ? -op - 300 : 0)) 
		{
			viewport.ox = ox;
			// Resetting the anchor makes the next frame's delta count only new movement.
			IInput.TouchDX = IInput.TouchX;
			reMove_l = true;
		}
		return true;
	}
	
	// Springs the viewport back into its bounds after a horizontal drag.
	public static boolean auto_bar_l(IViewport viewport,int op)
	{
		// Steps 30 units per call; from ox = 75 it goes 45, then 15, then snaps to 0 and clears
		// the flag.
		int bit = 30;
		boolean r = false;
		if(isMove_l == true)
		{
			if(viewport.ox > 0)
			{
				if(viewport.ox - bit <= 0)
				{
					viewport.ox = 0;
					isMove_l = false;
				}
				else
				{
					viewport.ox -= bit;
					r = true;
				}
			}
			else if(viewport.ox < -op) 
			{
				if(viewport.ox + bit >= -op)
				{
					viewport.ox = -op;
					isMove_l = false;
				}
				else
				{
					viewport.ox += bit;
					r = true;
				}
			}
			else
				isMove_l = false;
		}
		// True only on frames that stepped; the snapping frame returns false.
		return r;
	}
	
	/**
	 * Same roles as reMove_l and isMove_l, for the vertical pair.
	 */
	static boolean reMove;
	static boolean isMove;
	// Vertical drag of a viewport; returns true only when the viewport actually moved.
	public static boolean move_bar(IViewport viewport,int op)
	{
		int ov = viewport.oy;
		if(IInput.OnTouchMove && viewport.IsIn() && Math.abs(IInput.TouchDY - IInput.TouchY) > 10)
		{
			int oy = (int)(viewport.oy - (IInput.TouchDY - IInput.TouchY) * IVal.SZoomF);
			if(oy <= 300 && oy >= (op>0 ? -op - 300 : 0))
			{
				viewport.oy = oy;
				IInput.TouchDY = IInput.TouchY;
				reMove = true;
			}
			// Returns true only when oy changed; a drag past the allowed range leaves oy as it was
			// and falls through to false.
			if(Math.abs(ov - viewport.oy) > 0) 
				return true;
		}
		if(IInput.OnTouchUp && reMove == true)
		{
			reMove = false;
			isMove = true;
		}
		return false;
	}
	
	// Springs the viewport back into its bounds after a vertical drag.
	public static boolean auto_bar(IViewport viewport,int op)
	{
		// Same 30-unit stepping as auto_bar_l, on oy and bounded by 0 and -op.
		int bit = 30;
		boolean r = false;
		if(isMove == true)
		{
			if(viewport.oy > 0)
			{
				if(viewport.oy - bit <= 0)
				{
					viewport.oy = 0;
					isMove = false;
				}
				else
				{
					viewport.oy -= bit;
					r = true;
				}
			}
			else if(viewport.oy < -op)
			{
				if(viewport.oy + bit >= -op)
				{
					viewport.oy = -op;
					isMove = false;
				}
				else
				{
					viewport.oy += bit;
					r = true;
				}
			}
			else
				isMove = false;
		}
		return r;
	}
	
	public static DNotice FindNotice(int id)
	{
		for(DNotice n : RV.notices)
		{
			if(n.id == id)return n;
		}
		return null;
	}
	
	public static int Login()
	{
		return -1;
	}
	
	public static String makerTime(int t)
	{
		if(t >= 3600)
		{
			// 3725 seconds gives 1 hour, (3725/60)%60 = 2 minutes and 5 seconds.
			return (t/3600) + "时" + (t/60)%60+"分"+(t%60)+"秒";
		}
		else if(t >= 60)
		{
			return t/60 + "分" + t%60 + "秒";
		}
		else
			return t+"秒";
	}
	
	public static String makerTimeAll(int t)
	{
		if(t >= 3600)
		{
			// Two-digit fields, so 3725 gives "01:02:05" and 75 gives "00:01:15"; hours above 99
			// print in full.
			return String.format("%02d", (t/3600)) + ":" + String.format("%02d", (t/60)%60)+":"+String.format("%02d", (t%60));
		}
		else if(t >= 60)
		{
			return "00:"+String.format("%02d", t/60) + ":" + String.format("%02d",t%60);
		}
		else
			return "00:00:"+String.format("%02d", t);
	}
	
	public static Matrix getFaceMx(int lv,int x,int y)
	{
		// The face is scaled from a 140-unit image to 72, or to 100 when lv is 1: zoom 72/140 ≈
		// 0.514 or 100/140 ≈ 0.714.
		float os = 72;
		if(lv == 1)
			os = 100;
		Matrix mx = new Matrix();
		float k = 140;
		float zoom = os/k * 1;
		mx.postScale(zoom, zoom);
		mx.postTranslate(x, y);
		return mx;
	}
	
	public static float getFaceZoom(int lv)
	{
		float os = 72;
		if(lv == 1)
			os = 100;
		float k = 140;
		return os/k * 1;
	}
	
	public static Bitmap getFace(String name)
	{
		// Names missing from RV.face fall back to the "404" image.
		String e = RV.face.get(name);
		if(e == null)
			e = "404";
		return loadRBitmap("face/"+e+".jpg");
	}
	
	public static Bitmap userFace(int lv)
	{
		Bitmap img;
		// A face value of 100 first tries a PNG under RV.SDPath and falls back to the bundled
		// image when decoding gives null; lv 1 picks the 100 size, any other lv the 72 size.
		if(RV.User.face == 100)
		{
			if(lv == 1)
			{
				img = BitmapFactory.decodeFile(RV.SDPath + "myself_100.png");
				if(img == null)
					img = loadRBitmap("face/myself_100.jpg");
			}
			else
			{
				img = BitmapFactory.decodeFile(RV.SDPath + "myself_72.png");
				if(img == null)
					img = loadRBitmap("face/myself_72.jpg");
			}
		}
		else
		{
			if(lv == 1)
			{
				img = loadRBitmap("face/myself_100.jpg");
			}
			else
			{
				img = loadRBitmap("face/myself_72.jpg");
			}
		}
		return img;
	}
	
	public static String makerMoney(int t)
	{
		// Integer division truncates: 1,500,000,000 gives "15亿", 250,000 gives "25万", and exactly
		// 100,000 prints as digits.
		if(t >= 1000000000)
		{
			return t/100000000+"亿";
		}
		else if(t > 100000)
		{
			return t/10000+"万";
		}
		else
			return t+"";
	}
	
	public static void clearCache()
	{
		for(Map.Entry<String, Bitmap> e:RV.cacheBitmap.entrySet())
		{
			// Every cached bitmap is recycled, so any bitmap previously returned from the cache
			// must not be drawn again. A failed load left a null entry.
			if(e.getValue() != null)
				RV.cacheBitmap.get(e.getKey()).recycle();
		}
		RV.cacheBitmap.clear();
	}
	
	public static void setCacheBitmap(String n,Bitmap img)
	{
		RV.cacheBitmap.put(n, img);
	}
	
	/**
	 * A null cached entry is treated as a miss, so a failed load is retried on every call and
	 * stores null again.
	 */
	public static Bitmap cacheBitmapA(String str)
	{
		if(RV.cacheBitmap.get(str) != null)
			return RV.cacheBitmap.get(str);
		Bitmap bitmap = loadBitmap(str);
		RV.cacheBitmap.put(str, bitmap);
		return bitmap;
	}
	
	public static Bitmap cacheBitmapR(String str)
	{
		if(RV.cacheBitmap.get(str) != null)
			return RV.cacheBitmap.get(str);
		Bitmap bitmap = loadRBitmap(str);
		RV.cacheBitmap.put(str, bitmap);
		return bitmap;
	}
	
	public static Bitmap loadBitmap(String str)
	{
		return IBitmap.ABitmap("res/"+str);
	}
	
	public static Bitmap loadRBitmap(String str)
	{
		Bitmap bitmap = null;
		try {
			// Looks the name up in RV.fileList and decodes that entry; an IOException leaves the
			// result null.
			bitmap = IBitmap.BBitmap(RV.fileList.get(str));
		} catch (IOException e) {
		}
		return bitmap;
	}

	public static boolean updateTouch()
	{
		if(IInput.OnTouchDown)
		{	
			// The touch particle is positioned and updated only on frames with a touch-down.
			RV.TouchParticle.x = IInput.TouchXG();
			RV.TouchParticle.y = IInput.TouchYG();
			RV.TouchParticle.update();
		}
		// Returns false only when the tutorial update returns true, the scene is unchanged, no new
		// exit is requested and RV.NoThouch is false; every other path returns true.
		if(RV.teach.update())
		{
			Object scene = IVal.scene;
			RV.rTask.update();
			// an EEvent that switched scenes has disposed the caller
			if(IVal.scene != scene)
				return true;
			
			if(IInput.BackButton && RV.isEXIT == false)
			{
				// The flag keeps held back presses from posting more than one exit message.
				RV.isEXIT = true;
				MainActivity.EXIT.sendMessage(MainActivity.EXIT.obtainMessage());
			}
			else if(!RV.NoThouch)
			{
				return false;
			}
		}
		return true;
	}
	
	public static int drawEquipSize(DItem j,int max,int min,boolean showSLv)
	{
		// Name width at size max plus info width at size min gives the total width drawEquip's two
		// text runs take.
		Paint paint = new Paint();
		paint.setTextSize(max);
		int w = IFont.GetWidth((j.fEQ().name),paint);
		paint.setTextSize(min);
		DEquipCof equip = j.fEQ();
		DSuit suit = equip.fS();
		String suitText = "";
		if(suit != null)
		{
			suitText = " - "+suit.name;
		}
		String info;
		if(showSLv == true)
			info = "("+RF.getPart(equip.part)+")"+suitText+(j.sLv > 0 ? " +"+j.sLv : "");
		else
			info = "("+RF.getPart(equip.part)+")"+suitText;
				
		return w+IFont.GetWidth(info,paint);
	}
	
	public static void drawEquip(DItem j,ISprite sprite,int x,int y,int max,int min,boolean showSLv)
	{
		DEquipCof equip = j.fEQ();
		DSuit suit = equip.fS();
		String suitText = "";
		if(suit != null)
		{
			suitText = " - "+suit.name;
		}
		
		int w;
		Paint paint = new Paint();
		paint.setTextSize(20);
		// The name is measured at size 20 to place the info text 2 units after it.
		w = IFont.GetWidth(equip.name,paint);
		
		sprite.drawText("\\s["+max+"]"+RF.getLC(equip.lv)+(equip.name), x, y);
		String info;
		if(showSLv == true)
			info = "("+RF.getPart(equip.part)+")"+suitText+(j.sLv>0 ? " +"+j.sLv : "");
		else
			info = "("+RF.getPart(equip.part)+")"+suitText;
		// The smaller text moves down by max - min, e.g. 6 units for sizes 24 and 18, and both
		// runs take the level colour.
		sprite.drawText("\\s["+min+"]"+RF.getLC(equip.lv)+info, x+w+2, max-min+y);
	}
	
	public static String getPart(int part)
	{
		// Part numbers 1 to 10 each map to a label; any other number gets the fallback label.
		if(part == 1)
		{
			return "发型";
		}
		else if(part == 2)
		{
			return "上装";
		}
		else if(part == 3)
		{
			return "下装";
		}
		else if(part == 4)
		{
			return "袜子";
		}
		else if(part == 5)
		{
			return "鞋";
		}
		else if(part == 6)
		{
			return "包";
		}
		else if(part == 7)
		{
			return "外套";
		}
		else if(part == 8)
		{
			return "项链";
		}
		else if(part == 9)
		{
			return "耳环";
		}
		else if(part == 10)
		{
			return "配饰";
		}
		else 
			return "不存在的部位";
	}
	
	// Text colour code for an equipment level.
	public static String getLC(int lv)
	{
		// Levels 1 to 6 have their own colours; any other level gets the same white as level 1.
		if(lv == 1)
		{
			return "\\c[255,255,255]";
		}
		else if(lv == 2)
		{
			return "\\c[0,255,18]";
		}
		else if(lv == 3)
		{
			return "\\c[0,204,255]";
		}
		else if(lv == 4)
		{
			return "\\c[174,0,255]";
		}
		else if(lv == 5)
		{
			return "\\c[255,108,0]";
		}
		else if(lv == 6)
		{
			return "\\c[255,74,55]";
		}
		else
			return "\\c[255,255,255]";
	}
	
	public static void SJump(ISprite sprite)
	{
		// Queues a squash to 90% height while moving down by 10% of the height, a wait, a restore,
		// an 8-unit hop and a return to the start position; the last number of each action is its
		// length.
		int ollx = sprite.x;
		int olly = sprite.y;
		sprite.addAction(IPlane.action.zoom, 1f, 0.9f, 10f);
		sprite.addAction(IPlane.action.move, ollx, olly + sprite.height*(1f - 0.9f), 10f);
		sprite.addAction(IPlane.action.wait, 13f);
		sprite.addAction(IPlane.action.zoom, 1f, 1f, 10f);
		sprite.addAction(IPlane.action.move, ollx, olly  - 8, 6f);
		sprite.addAction(IPlane.action.wait, 6f);
		sprite.addAction(IPlane.action.move, ollx, olly, 4f);
		sprite.addAction(IPlane.action.wait, 8f);
	}
	
	public static void BJump(IButton sprite)
	{
		int ollx = sprite.getX();
		int olly = sprite.getY();
		// Same sequence as SJump, queued through the button's setAction.
		sprite.setAction(IPlane.action.zoom, 1f, 0.9f, 10f);
		sprite.setAction(IPlane.action.move, ollx, olly + sprite.height()*(1f - 0.9f), 10f);
		sprite.setAction(IPlane.action.wait, 13f);
		sprite.setAction(IPlane.action.zoom, 1f, 1f, 10f);
		sprite.setAction(IPlane.action.move, ollx, olly  - 8, 6f);
		sprite.setAction(IPlane.action.wait, 6f);
		sprite.setAction(IPlane.action.move, ollx, olly, 4f);
		sprite.setAction(IPlane.action.wait, 8f);
	}
	
	public static ISprite makerMask(int z)
	{
		// The mask image is stretched by 540 by 960 and starts hidden, so callers must show it.
		ISprite mask = new ISprite(RV.Mask);
		mask.setZ(z);
		mask.zoomX = 540;
		mask.zoomY = 960;
		mask.visible = false;
		return mask;
	}
	
	/**
	 * Linear search over the activity config; null when no entry has the id.
	 */
	public static DActivityCof.actItem findAct(int id)
	{
		for(int i=0;i<RV.activityCof.acts.length;i++)
		{
			if(RV.activityCof.acts[i].id == id)
			{
				return RV.activityCof.acts[i];
			}
		}
		return null;
	}
	
	public static IColor getUColor()
	{
		return new IColor(255,255,255);
	}
	
	public static IColor getUColor2()
	{
		return new IColor(255,202,127);
	}
	
	public static String getSColor()
	{
		return "\\c[255,255,255]";
	}
	
	public static String getSColor2()
	{
		return "\\c[255,202,127]";
	}
	
	public static int getEquipNum()
	{
		int num = 0;
		for(DItem item : RV.User.item)
		{
			// Counts items of type 1 whose equipment config level is below 4.
			if(item.type != 1)
				continue;
			DEquipCof e = LItem.findEquipCof(item.id);
			if(e.lv < 4)
				num++;
		}
		
		return num;
	}
	
	public static boolean equipExis(int part)
	{
		// True as soon as any type-1 item's equipment config has this part.
		for(DItem i : RV.User.item)
		{
			if(i.type != 1)
				continue;
			DEquipCof e = LItem.findEquipCof(i.id);
			if(e.part == part)
				return true;
		}
		return false;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static int getDay()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		// RV.time is in seconds. The day of the month uses the default time zone.
		return Integer.valueOf(sdf.format(new Date(RV.time*1000)));
	}
	
	// Chinese characters count as one, everything else as half.
	public static int getTextLength(String value)
	{
		// "ab中" gives 0.5 + 0.5 + 1 = 2; a lone "a" gives 0.5, which truncates to 0.
		float valueLength = 0;
		for (int i = 0; i < value.length(); i++) {
		   String temp = value.substring(i, i + 1); 
		   if (isChineseChar(temp)) {
		       valueLength += 1;
		   } else {
			   valueLength += 0.5;
		   }
		}
		return (int)valueLength;
	}
	 
	public static boolean isChineseChar(String str){
		   boolean temp = false;
		   // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs; the pattern is
		   // compiled on every call.
		   Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
		   Matcher m=p.matcher(str);
		   if(m.find()){
		    temp =  true;
	    }
	    return temp;
	}
	
	// Draws a nine-piece frame: four corners, stretched edges and a stretched centre.
	public static void drawFrame(Bitmap fbmp,Bitmap bmp[],int w,int h,int x,int y)
	{
		// Pieces are indexed as 0 top-left, 1 top edge, 2 top-right, 3 left edge, 4 right edge, 5
		// bottom-left, 6 bottom edge, 7 bottom-right, 8 centre.
		Canvas g = new Canvas(fbmp);
		g.drawBitmap(bmp[0], x, y, null);
		g.drawBitmap(bmp[2], x+w - bmp[2].getWidth(), y, null);
		g.drawBitmap(bmp[5], x, y+h - bmp[5].getHeight(), null);
		g.drawBitmap(bmp[7], x+w - bmp[7].getWidth(), y+h - bmp[7].getHeight(), null);
		
		int fullW = w, fullH = h;
		// w and h shrink to the inner area; a 200-wide frame with 20-wide corners leaves 160, so a
		// 10-wide top edge scales by 16.
		w -= bmp[0].getWidth() + bmp[2].getWidth();
		h -= bmp[0].getHeight() + bmp[5].getHeight();
		
		Matrix m = new Matrix();
		float k = (float)w / bmp[1].getWidth();
		m.postScale(k, 1);
		m.postTranslate(bmp[0].getWidth() + x, y);
		g.drawBitmap(bmp[1], m,null);
		
		m = new Matrix();
		// The bottom edge reuses the top edge's scale, computed from bmp[1]'s width.
		m.postScale(k, 1);
		m.postTranslate(bmp[5].getWidth()+x, y+fullH - bmp[6].getHeight());
		g.drawBitmap(bmp[6], m,null);
		
		m = new Matrix();
		k = (float)h / bmp[3].getHeight();
		m.postScale(1, k);
		m.postTranslate(x, bmp[0].getHeight() + y);
		g.drawBitmap(bmp[3], m,null);
		
		m = new Matrix();
		m.postScale(1, k);
		m.postTranslate(x + fullW - bmp[4].getWidth(), bmp[0].getHeight() + y);
		g.drawBitmap(bmp[4], m,null);
		
		m = new Matrix();
		// The centre stretches on both axes to fill the inner area left by the corners.
		k = (float)w / bmp[8].getWidth();
		float t = (float)h / bmp[8].getHeight();
		m.postScale(k, t);
		m.postTranslate(bmp[0].getWidth() + x, bmp[0].getHeight() + y);
		g.drawBitmap(bmp[8], m,null);
	}
	
}
