/*
 * Hosts the game in one GLSurfaceView. onCreate publishes the activity through IVal.context and
 * RV.activity, connects rendering and touch to IGLMain and IInput, and loads the save, shared
 * bitmaps and resource table. It also starts a one-second tick on RV.time and builds the login
 * scene from the server config on a worker thread. The static helpers post dialogs and toasts to
 * the main looper, so game code on any thread can call them after onCreate; they show on whatever
 * RV.activity holds.
 */
package cedong.time.games.muse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import cedong.time.games.muse.qihu.R;
import game.data.DFileList;
import game.data.DSave;
import game.logic.LTeach;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SLogin;
import meltera.rt.IAudio;
import meltera.rt.IGLMain;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.IRWFile;
import meltera.rt.IVal;
import meltera.rt.IWeb;

public class MainActivity extends Activity {
	/**
	 * Main-looper handler that shows the exit confirmation for any message sent to it; confirming
	 * finishes RV.activity, cancelling sets RV.isEXIT back to false.
	 */
	public static Handler EXIT;
	/**
	 * Created in onCreate; a static helper called before that has no handler to post to.
	 */
	static Handler ui;
	static Timer clock;
	GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IVal.context = this;
		RV.activity = this;
		ui = new Handler(Looper.getMainLooper());
		EXIT = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				new AlertDialog.Builder(RV.activity).setTitle("提示").setMessage("确定要退出游戏吗？").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int w) {
								RV.activity.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int w) {
								RV.isEXIT = false;
							}
						}).show();
			}
		};

		view = new GLSurfaceView(this);
		IVal.xgMain = new IGLMain();
		view.setRenderer(IVal.xgMain);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				IInput.onTouch(e.getActionMasked(), e.getX(), e.getY());
				// Consuming every event, ACTION_DOWN included, keeps the rest of each gesture
				// coming to this listener.
				return true;
			}
		});
		setContentView(view);
		IAudio.Init();

		RV.save = new DSave();
		RV.save.Load();
		RV.Mask = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		RV.Mask.eraseColor(0x99000000);
		RV.cacheBitmap = new HashMap<String, Bitmap>();
		RV.ItemBack = new Bitmap[6];
		for (int i = 0; i < RV.ItemBack.length; i++)
			RV.ItemBack[i] = RF.loadBitmap("bag/item_back_" + (i + 1) + ".png");
		RV.TouchParticle = new IParticle(new Bitmap[] { RF.loadBitmap("bling_small.png") }, 3, 20, 1, null);
		RV.TouchParticle.setZ(20000);
		RV.teach = new LTeach();
		RV.rTask = new RT();
		RV.eNumber = "";
		File dir = getExternalFilesDir(null);
		RV.IsSD = dir != null;
		// getExternalFilesDir returns null when shared storage is unavailable; then the private
		// files dir is used and IsSD is false. SDPath always ends in a slash so names can be
		// appended.
		RV.SDPath = (RV.IsSD ? dir : getFilesDir()).getAbsolutePath() + "/";
		new File(RV.SDPath + "update/").mkdirs();
		try {
			RV.VersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		try {
			File f = new File(RV.SDPath + "fmap.b");
			// A fmap.b under SDPath takes precedence over the asset copy; a read error is only
			// printed and RV.fileList keeps its old value.
			InputStream in = f.exists() ? new FileInputStream(f) : getAssets().open("pack/fmap.b");
			RV.fileList = new DFileList(new IRWFile(in));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RV.ConfigUrl = getString(R.string.config_url);
		// One clock per process: a second activity must not speed up RV.time.
		if (clock == null) {
			// Daemon timer, so it never keeps the process alive; first tick after one second.
			// LBase.Login overwrites RV.time with server time, and these ticks then advance it
			// locally.
			clock = new Timer(true);
			clock.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					RV.time++;
				}
			}, 1000, 1000);
		}

		new Thread() {
			public void run() {
				// Runs on its own thread because the request waits for the network; with no answer
				// a default SLogin is built, handed over through IVal.scene.
				JSONObject json = IWeb.getJsonObj(RV.ConfigUrl + "cof/server.php");
				IVal.scene = json != null ? new SLogin(json) : new SLogin();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true skips the default back handling, so the activity is not finished
			// here.
			IInput.onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IAudio.AudioStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IAudio.AudioStart();
	}

	public static void ShowToast(final String s) {
		ui.post(new Runnable() {
			public void run() {
				Toast.makeText(RV.activity, s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	static void dialog(final String title, final String msg) {
		ui.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(RV.activity).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * Returns at once; RV.eNumber gets the typed text only on confirm, and cancel leaves it
	 * unchanged, so callers reset and poll it.
	 */
	public static void ShowNum(final String prompt) {
		ui.post(new Runnable() {
			public void run() {
				final EditText ed = new EditText(RV.activity);
				new AlertDialog.Builder(RV.activity).setTitle(prompt).setView(ed)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int w) {
								RV.eNumber = ed.getText().toString();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	public static void ShowTips(String title, String msg) {
		dialog(title, msg);
	}

	public static void showMesgBox(String msg) {
		dialog("提示", msg);
	}

	public static void OpenUrl(String url) {
		RV.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void UpdateGame(final String url) {
		ui.post(new Runnable() {
			public void run() {
				// Not cancellable and with one button, so the dialog is left only by opening url.
				new AlertDialog.Builder(RV.activity).setTitle("提示").setMessage("发现新版本，请下载更新").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int w) {
								OpenUrl(url);
							}
						}).show();
			}
		});
	}
}
