/*
 * Shows a server picker popup and reports the chosen server to the login scene. Init builds server
 * buttons in a scrolling viewport and the last-login and close buttons in a fixed viewport, then
 * slides everything in. Each frame, update first gives the touch to move_bar for dragging; while
 * isMove is set, auto_bar eases the scroll back into range instead of polling buttons. A click on
 * a server or on lastLogin passes its DServer to SLogin.updateServer. Any click, including close,
 * then starts 20-frame exit animations and sets wait, and Dispose runs when wait counts down to
 * zero.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DServer;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SLogin;

import java.util.List;

/**
 * Server picker: a scrolling grid of server buttons in viewport, plus a fixed last-login button
 * and close button in fixedViewport.
 */
public class MSelectServer extends MBase {

	/**
	 * types holds one icon per server plus a final slot for the last-login icon.
	 */
	ISprite back, types[];
	IButton buttons[], close, lastLogin;
	IViewport viewport, fixedViewport;
	/**
	 * wait counts frames left before Dispose, with zero meaning no exit is pending; endPos is the
	 * scroll distance past the top allowed for the list.
	 */
	int wait = 0, endPos;
	/**
	 * Set by a drag and cleared by auto_bar once the scroll is back in range; while it is set, no
	 * button is polled.
	 */
	boolean isMove;
	SLogin main;

	public void Init(List<DServer> serverList, SLogin scene) {
		main = scene;
		back = new ISprite(RF.loadBitmap("title/server_bg.png"));
		back.setZ(100);
		back.x = (540 - back.width) / 2;
		back.y = 960;
		back.slideTo((540 - back.width) / 2, (960 - back.height) / 2, 20);
		viewport = new IViewport(back.x + 0, back.y + 65, back.width,
				back.height - 200);
		viewport.setZ(105);

		Bitmap serverBar = RF.loadBitmap("title/server_bar.png");
		buttons = new IButton[serverList.size()];
		types = new ISprite[serverList.size() + 1];
		String str[] = { "title/icon_1.png", "title/icon_2.png",
				"title/icon_3.png", "title/null.png" };
		// Fills from the last list entry to the first, so the top-left cell shows the last server.
		// With 5 servers, entry 4 sits at (10,0), entry 3 at (233,0) and entry 2 at (10,55).
		for (int i = buttons.length - 1, index = 0; i >= 0; i--, index++) {
			DServer s = serverList.get(i);
			buttons[i] = new IButton(serverBar, serverBar, " ", viewport, true);
			buttons[i].drawTitle(s.name + "             ", IColor.White(), 14);
			buttons[i].setY(index / 2 * 55);
			buttons[i].setX(index % 2 * 223 + 10);
			buttons[i].tag = s;
			// s.type indexes str, so it must be 0 to 3.
			types[i] = new ISprite(
					RF.loadBitmap(str[s.type]), viewport);
			types[i].y = index / 2 * 55 + 10;
			types[i].x = index % 2 * 223 + 165;
		}
		fixedViewport = new IViewport(200, 1075, serverBar.getWidth() + 200,
				serverBar.getWidth() + 100);
		fixedViewport.setZ(106);

		close = new IButton(RF.loadBitmap("cancel_0.png"),
				RF.loadBitmap("cancel_1.png"), "", fixedViewport, false);
		close.setZ(108);
		close.setX(245);
		close.setY(0);

		lastLogin = new IButton(serverBar, serverBar, " ", fixedViewport, true);
		// SLogin saves the server's id; an unknown id falls back to the last, as SLogin.FindId does.
		DServer last = serverList.get(serverList.size() - 1);
		for (DServer s : serverList)
			if (s.id == RV.save.server_index)
				last = s;
		lastLogin.drawTitle(last.name
				+ "       ", IColor.White(), 14);
		lastLogin.setZ(106);
		lastLogin.setY(80);
		lastLogin.setX(0);
		lastLogin.tag = last;

		// The final types slot belongs to lastLogin and lives in fixedViewport, so it fades in
		// rather than scrolling.
		types[types.length - 1] = new ISprite(RF.loadBitmap(str[last.type]),fixedViewport);
		types[types.length - 1].y = 90;
		types[types.length - 1].x = 160;
		types[types.length - 1].setZ(107);
		types[types.length - 1].opacity = 0;
		types[types.length - 1].fadeTo(1, 20);

		fixedViewport.slideTo(200, 155, 20);
		// Starts the list below the screen so the slide below brings it up together with back.
		viewport.y = 1290;
		viewport.slideTo(40, 330, 20);

		// Lower scroll limit: viewport.oy may rest anywhere in [-endPos, 0]. The last row starts at
		// (n - 1) / 2 * 55; with 20 buttons, bar height 50 and viewport height 300, this gives 495 +
		// 50 - 300 = 245. A list that fits gives 0.
		endPos = Math.max(0, (buttons.length - 1) / 2 * 55 + serverBar.getHeight()
				- viewport.height);
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// Dragging is checked before the buttons, so a drag never also counts as a click.
		if (move_bar()) { // 拖动
			return true;
		} else if (!isMove) {
			// wait only counts down while no drag is running; once Dispose clears rund, later
			// calls return false at the top.
			if (wait > 0) {
				wait--;
				if (wait == 0)
					Dispose();
			}
			for (IButton b : buttons) {
				b.update();
				if (b.isClick()) {
					main.updateServer((DServer) b.tag);
					wait = 20;
					main.mask.fadeTo(0, 20);
					back.slideTo(0, 800, 20);
					viewport.slideTo(90, 1090, 20);
					lastLogin.setOpactiy(0);
					close.setOpactiy(0);
					types[types.length - 1].opacity = 0;
					return true;
				}
			}
			lastLogin.update();
			if (lastLogin.isClick()) {
				main.updateServer((DServer) lastLogin.tag);
				wait = 20;
				main.mask.fadeTo(0, 20);
				back.slideTo(0, 800, 20);
				viewport.slideTo(90, 1090, 20);
				lastLogin.setOpactiy(0);
				close.setOpactiy(0);
				types[types.length - 1].opacity = 0;
				return true;
			}
			close.update();
			// Close only slides out and never calls updateServer.
			if (close.isClick()) {
				wait = 20;
				main.mask.fadeTo(0, 20);
				back.slideTo((540 - back.width) / 2, 960, 20);
				viewport.slideTo(back.x + 0, 1250, 20);
				lastLogin.setOpactiy(0);
				close.setOpactiy(0);
				types[types.length - 1].opacity = 0;
				return true;
			}
			return true;
		} else {
			auto_bar();
			return true;
		}
	}

	public void Dispose() {
		back.dispose();
		for (int i = 0; i < buttons.length; i++)
			buttons[i].dispose();
		for (int i = 0; i < types.length; i++)
			types[i].dispose();
		lastLogin.dispose();
		close.dispose();
		viewport.dispose();
		fixedViewport.dispose();
		rund = false;
	}

	/**
	 * Returns true when the touch is taken as a drag, so update skips the buttons. A drag of less
	 * than 50 is not applied.
	 */
	public boolean move_bar() {
		if (!IInput.OnTouchMove)
			return false;
		if (viewport.IsIn()) {
			// New scroll offset from the finger's travel since the last anchor TouchDY, scaled by
			// SZoomF.
			int oy = (int) (viewport.oy - (IInput.TouchDY - IInput.TouchY)
					* IVal.SZoomF);
			// A move under 50 returns false, so the touch still reaches the buttons as a tap.
			if (Math.abs(oy - viewport.oy) < 50)
				return false;
			// Allows 300 of overshoot past either end, which auto_bar later pulls back. With
			// endPos 245, oy may go from -545 to 300.
			if (oy <= 300 && oy >= -endPos - 300) {
				viewport.oy = oy;
				// Moves the anchor so the next frame measures only new finger travel.
				IInput.TouchDY = IInput.TouchY;
				isMove = true;
				return true;
			}
			// Outside the overshoot range the touch is still claimed, but the offset stays put.
			return true;
		}
		return false;
	}

	/**
	 * Moves oy 30 per frame back into [-endPos, 0], snapping to the bound, and clears isMove on
	 * arrival. From oy 70 it goes to 40, then 10, then snaps to 0.
	 */
	public void auto_bar() {
		int speed = 30;
		if (viewport.oy > 0)
			if (viewport.oy - speed <= 0) {
				viewport.oy = 0;
				isMove = false;
			} else
				viewport.oy -= speed;
		else if (viewport.oy < -endPos)
			if (viewport.oy + speed >= -endPos) {
				viewport.oy = -endPos;
				isMove = false;
			} else
				viewport.oy += speed;
		else
			isMove = false;
	}
}
