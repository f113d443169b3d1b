/*
 * Runs a queue of tutorial steps, each targeting a sprite, viewport, button, screen point or
 * swipe. The addTask overloads enqueue steps tagged with a type. update is polled each frame: it
 * takes the head step, places the dialog, mask and hand pointer, and lifts the target above the
 * mask. It then waits for the input that type expects. next restores the target's z and hides the
 * overlays, and after the last step it bumps and saves the progress counter for index.
 */
package game.logic;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class LTeach {
	public int index;
	List<titem> task = new ArrayList<titem>();
	/**
	 * The mask sits at z 10000. Highlighted targets go to 10010, pointers to 10050 and the dialog
	 * to 11001, so a target shows through the dim layer under the hand and text.
	 */
	ISprite mask = RF.makerMask(10000);
	Bitmap backBitmap;
	ISprite back;
	ISprite loop;
	ISprite arrow;
	ISprite hard;
	ISprite hard2;

	public class titem {
		public String name;
		public String mag;
		public IButton b;
		public int x, y;
		public IPlane p;
		// 0任意 1图片/容器 2按钮 3循环图片 4挥动手指
		public int type;
		/**
		 * Holds the target's z from when the step was queued; next() puts it back.
		 */
		public int z;
		public float zoomx;
		public float zoomy;
	}

	public LTeach() {
		mask.opacity = 0.7f;
		mask.visible = false;

		backBitmap = RF.loadBitmap("teach/teach_back.png");
		// The dialog is a 506x156 canvas centred on a 540-wide screen: (540-506)/2 = 17.
		back = new ISprite(IBitmap.CBitmap(506, 156));
		back.setZ(11001);
		back.visible = false;
		back.x = (540 - back.width) / 2;

		loop = new ISprite(RF.loadBitmap("teach/loop.png"));
		loop.setZ(10001);
		loop.visible = false;

		arrow = new ISprite(RF.loadBitmap("teach/arrow.png"));
		arrow.setZ(10002);
		arrow.x = (540 - arrow.width) / 2;
		arrow.y = 100;
		arrow.visible = false;

		hard = new ISprite(RF.loadBitmap("teach/hand.png"));
		hard.setZ(10050);
		hard.visible = false;
		hard.actionLoop = true;
		// Rocks the hand +7 then -7 degrees, waiting 40 after each, looping while visible.
		hard.addAction(IPlane.action.rotate, 7, 40);
		hard.addAction(IPlane.action.wait, 40);
		hard.addAction(IPlane.action.rotate, -7, 40);
		hard.addAction(IPlane.action.wait, 40);

		hard2 = new ISprite(RF.loadBitmap("teach/hand.png"));
		hard2.setZ(10050);
		hard2.visible = false;
		hard2.actionLoop = true;
		// The second hand slides down from y 100 to y 300 at arrow.x+80 to show a swipe.
		hard2.addAction(IPlane.action.move, arrow.x + 80, 100, arrow.x + 80,
				300, 60);
		hard2.addAction(IPlane.action.wait, 60);

	}

	/**
	 * The step currently shown; null means the next update pulls a new step from the queue.
	 */
	titem dotitem;

	public boolean update() {

		// Returns true only when no step is queued or active, telling the caller the tutorial is
		// finished.
		if (task.size() <= 0 && dotitem == null)
			return true;

		if (dotitem == null) {
			dotitem = task.get(0);
			back.visible = true;
			mask.visible = true;
			if (dotitem.p != null && dotitem.type == 1) {
				// The dialog is moved away from targets in the 200–500 band, e.g. p.y = 300 puts
				// back.y at 795, while p.y = 700 puts it at 400.
				if (dotitem.p.y <= 500 && dotitem.p.y >= 200)
					back.y = 795;
				else
					back.y = 400;
				if (dotitem.p instanceof ISprite) {
					ISprite sp = (ISprite) dotitem.p;
					sp.setZ(10010);
					// Anchors the hand at the target's bottom-right corner, 10 px inside.
					hard.x = sp.x + sp.width - 10;
					hard.y = sp.y + sp.height - 10;
				} else if (dotitem.p instanceof IViewport) {
					IViewport sp = (IViewport) dotitem.p;
					sp.setZ(10010);
					hard.x = sp.x + sp.width - 10;
					hard.y = sp.y + sp.height - 10;
				}
				hard.visible = true;
			} else if (dotitem.b != null && dotitem.type == 2) {
				if (dotitem.b.getY() <= 500 && dotitem.b.getY() >= 200)
					back.y = 600;
				else
					back.y = 325;
				// Places the hand left of the button, overlapping it by 30 px and 50 px above its
				// bottom edge.
				hard.x = dotitem.b.getX() - hard.width + 30;
				hard.y = dotitem.b.getY() + dotitem.b.height() - 50;
				dotitem.b.setZ(10010);
				hard.visible = true;
			} else if (dotitem.type == 3) {
				loop.x = dotitem.x;
				loop.y = dotitem.y;
				if (loop.y <= 500 && loop.y >= 200)
					back.y = 600;
				else
					back.y = 325;

				loop.zoomX = dotitem.zoomx;
				loop.zoomY = dotitem.zoomy;
				// Centres the hand on the scaled loop, e.g. x = 100, width 80, zoom 1.5 gives 100
				// + 60 = 160.
				hard.x = (int) (loop.x + loop.width * loop.zoomX / 2);
				hard.y = (int) (loop.y + loop.height * loop.zoomY / 2);
				// Point and swipe steps hide the mask so the whole screen stays visible.
				mask.visible = false;
				loop.visible = true;
				hard.visible = true;
			} else if (dotitem.type == 4) {
				back.y = 600;
				arrow.visible = true;
				mask.visible = false;
				hard2.visible = true;
			}
			updateDraw(dotitem);
			// The step is dequeued once shown, so an empty queue in next() means the last step
			// just finished.
			task.remove(0);
		}

		// Type 0 advances on any touch release, types 1 and 3 on a touch down over the target,
		// type 2 when the button's update reports a press, and type 4 on any touch move.
		if (dotitem.type == 0) {
			if (IInput.OnTouchUp)
				next();
		} else if (dotitem.p != null && dotitem.type == 1) {
			if (dotitem.p instanceof ISprite) {
				ISprite sp = (ISprite) dotitem.p;
				if (sp.isSelected())
					if (IInput.OnTouchDown)
						next();
			} else if (dotitem.p instanceof IViewport) {
				IViewport sp = (IViewport) dotitem.p;
				if (sp.IsIn() && IInput.OnTouchDown)
					next();
			}
		} else if (dotitem.b != null && dotitem.type == 2) {
			if (dotitem.b.update()) {
				next();
			}
		} else if (dotitem.type == 3) {
			if (loop.isSelected())
				if (IInput.OnTouchDown)
					next();
		} else if (dotitem.type == 4) {
			if (IInput.OnTouchMove)
				next();
		}

		return false;
	}

	public void next() {
		// Only types 1 and 2 raised a target's z, so only they have one to restore.
		if (dotitem.p != null) {
			if (dotitem.p instanceof ISprite) {
				ISprite sp = (ISprite) dotitem.p;
				sp.setZ(dotitem.z);
			} else if (dotitem.p instanceof IViewport) {
				IViewport sp = (IViewport) dotitem.p;
				sp.setZ(dotitem.z);
			}
		}
		if (dotitem.b != null)
			dotitem.b.setZ(dotitem.z);
		if (dotitem.type == 4) {
			hard2.visible = false;
			arrow.visible = false;
		}
		dotitem = null;
		if (task.size() <= 0) {
			// Progress is saved once per finished queue, not per step; index must be a valid slot
			// in teachIndex.
			RV.save.teachIndex[index]++;
			RV.save.Save();
		}
		loop.visible = false;
		back.visible = false;
		mask.visible = false;
		arrow.visible = false;
		hard.visible = false;
	}

	public void addTask(String name, String msg) {
		titem t = new titem();
		t.type = 0;
		t.name = name;
		t.mag = msg;
		t.p = null;
		task.add(t);
	}

	public void addTask(String name, String msg, boolean f) {
		titem t = new titem();
		t.type = 4;
		t.name = name;
		t.mag = msg;
		task.add(t);
	}

	public void addTask(String name, String msg, IPlane plane) {
		titem t = new titem();
		t.type = 1;
		t.name = name;
		t.mag = msg;
		t.p = plane;
		// The z is captured at queue time, so next() restores this value even if the plane's z
		// changes before the step runs.
		t.z = plane.z;
		task.add(t);
	}

	public void addTask(String name, String msg, IButton button) {
		titem t = new titem();
		t.type = 2;
		t.name = name;
		t.mag = msg;
		t.b = button;
		t.z = button.getZ();
		task.add(t);
	}

	public void addTask(String name, String msg, int x, int y, float zoomx,
			float zoomy) {
		titem t = new titem();
		t.type = 3;
		t.name = name;
		t.mag = msg;
		t.x = x;
		t.y = y;
		t.zoomx = zoomx;
		t.zoomy = zoomy;
		task.add(t);
	}

	public void updateDraw(titem t) {
		// Redraws the dialog from scratch: background, then the step name at size 21 and its
		// message at size 18, both using RF.getSColor().
		back.clearBitmap();
		back.drawBitmap(backBitmap, 0, 0, false);
		back.drawText("" + RF.getSColor() + "\\s[21]" + t.name, 27, 16);
		back.drawText("" + RF.getSColor() + "\\s[18]" + t.mag, 18,
				55, true, 460);
		back.updateBitmap();
	}

	/**
	 * The background bitmap is recycled and nulled here, so update or updateDraw must not run
	 * after dispose.
	 */
	public void dispose() {
		mask.disposeMin();
		back.dispose();
		loop.dispose();
		arrow.dispose();
		hard.dispose();
		hard2.dispose();
		backBitmap.recycle();
		backBitmap = null;
	}
}
