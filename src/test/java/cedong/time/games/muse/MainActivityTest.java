/*
 * Boots the game through Host and drives the Back key to check the quit prompt, reading the dialog
 * from Robolectric's shadow and the quit flag from RV.isEXIT.
 */
package cedong.time.games.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import game.root.RV;
import game.scene.SLogin;
import meltera.rt.IVal;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// J47: Back on any screen asks to quit once; cancel lets Back ask again, OK quits.
	@Test
	public void backAsksToQuitAndCancelResetsIsExit() {
		Host.boot();
		assertTrue(Host.until(() -> IVal.scene instanceof SLogin, 20000));
		Host.frames(3);
		Host.back();
		assertTrue(RV.isEXIT);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(d).getMessage());
		// A second Back while the prompt is open must not raise another dialog, so the latest
		// dialog is still d.
		Host.back();
		assertEquals(d, ShadowAlertDialog.getLatestAlertDialog());
		// Host.frame after each button click idles the main looper before the flag or the activity
		// state is read.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.frame();
		assertFalse(RV.isEXIT);
		Host.back();
		d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(RV.isEXIT);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.frame();
		// OK on the prompt finishes the activity.
		assertTrue(Host.act.isFinishing());
	}
}
