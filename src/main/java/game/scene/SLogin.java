/*
 * Drives the title and login screen. Bulid turns an optional server-config JSON into the server
 * list, Init builds the sprites and buttons, and update polls input each frame to open server
 * selection, start a resource update or log in. A resource update runs on a daemon thread
 * (updateGame) that fetches a manifest and downloads and checks each file under RV.SDPath.
 * endUpdate then reloads the file map and restores the buttons, while the UI thread redraws
 * updateMessage every few frames. Login goes through the game-center SDK callback, which stores
 * the token and queues event; event resolves the user id and chains into eLogin, which logs into
 * the chosen server and switches scene.
 */
package game.scene;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Toast;

import cedong.time.games.muse.MainActivity;

import com.alipay.sdk.encrypt.MD5;
import com.coolcloud.uac.android.common.util.TextUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.IRWFile;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import game.data.DFileList;
import game.data.DJo;
import game.data.DServer;
import game.data.DServerCof;
import game.logic.LBase;
import game.mini_other.MMessageBox;
import game.mini_other.MNotice;
import game.mini_other.MSelectServer;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLogin extends SBase {
	ISprite back_login;//背景
	IButton Login;//开始游戏
	IButton servelist;//当前服务器组
	ISprite draw;//绘图
	IParticle particle;//漂浮预定
	public ISprite mask;//遮罩
	/**
	 * Frame countdown: -1 after Init, 60 when an update starts, then reset to 10 after each redraw
	 * while isupdate is set.
	 */
	public int wait;//暂停状态
	MSelectServer mSelectServer;//服务器窗口处理
	MNotice mNotice;
	MMessageBox messageBox;
	IScrollbar updateBar;//更新条
	/**
	 * Set by startupdate on the UI thread and cleared by endUpdate on the download thread; update
	 * reads it to decide whether to redraw progress text.
	 */
	boolean isupdate;//正在更新
	

	/**
	 * Set as a side effect of FindId and by updateServer; it is the server used for the
	 * maintenance check and for LBase.Login.
	 */
	DServer select_server;
	boolean isLogin;
	List<DServer> servers;
	/**
	 * Labels indexed by DServer.type (0 to 3); only created in Init when isWeb, so updateServer
	 * depends on it.
	 */
	String[] status;
	boolean isWeb;
	/**
	 * Written by the download thread and drawn by updateDraw on the UI thread.
	 */
	String updateMessage;
	String token;
	
	int waitS = 30;
	int varCode = 1;
	String versionName = "";
	
	public SLogin() {
		super();
	}
	
	public SLogin(Object... objs) {
		super(objs);
	}

	/**
	 * A null args means no config, so isWeb stays false; otherwise args[0] must be a JSONObject. A
	 * parse error stops the loop but keeps the servers already added.
	 */
	public void Bulid(Object... args) {
		super.Bulid(args);
		servers = new ArrayList<DServer>();
		if (args == null) {
			isWeb = false;
		} else {
			JSONObject json = (JSONObject) args[0];
			if(json != null){
				RV.serverCof = new DServerCof(json);
				try{
					JSONArray ja = json.getJSONArray("server");
					for(int i = 0;i<ja.length();i++){
						servers.add(new DServer(ja.getJSONObject(i)));
					}	
				}catch(Exception e){
					
				}
				// Online mode needs at least one parsed server; a config with an empty or bad
				// "server" array still sets RV.serverCof but leaves isWeb false.
				isWeb = servers.size() > 0;
			}
		}
	}
	
	/**
	 * Bulid must run first, because updateDraw reads servers. The whole body is inside one try, so
	 * an exception leaves every later field unset.
	 */
	public void Init() {
		Bitmap bl1,bl2,bs1,bs2;
		try {
			IAudio.StartBGM("music/opening.mp3",RV.save.music * 60);
			back_login = new ISprite(RF.loadBitmap("title/bg.jpg"));
			back_login.setZ(10);
			draw = new ISprite(IBitmap.CBitmap(540, 100));
			draw.setZ(100);
			draw.x = 0;
			draw.y = 850;
			
			// Fallback shown when the package lookup fails; varCode then keeps its default of 1.
			versionName = "1.0";
			try {
				PackageInfo info = RV.activity.getPackageManager().getPackageInfo(RV.activity.getPackageName(), 0);
		        versionName = info.versionName;
		        varCode = info.versionCode;
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
			
			updateMessage = "";
			updateDraw();
			mask = RF.makerMask(50);
			mask.visible = false;
			
			bl1 = RF.loadBitmap("title/start_button_0.png");
			bl2 = RF.loadBitmap("title/start_button_1.png");
			Login = new IButton(bl1, bl2, "", null, false);
			Login.setZ(20);
			Login.setX((540 - Login.width()) / 2);
			Login.setY(770);

			bs1 = RF.loadBitmap("title/serverchoice_button_0.png");
			bs2 = RF.loadBitmap("title/serverchoice_button_1.png");
			String name = "服务器列表加载失败";
			if(isWeb){
				name = "";
				// With no saved id among the servers, the last one is chosen: saved id 7 against
				// ids 1, 2, 3 selects server 3.
				DServer s = FindId(RV.save.server_index);
				status = new String[]{"维护","火爆","新服",""};
				name = name+s.name+"  -"+status[s.type];
			}
			servelist = new IButton(bs1, bs2, " ", null, false);
			servelist.drawTitle(name, new IColor(255,210,223), 25);
			if(!isWeb){
				// Marks the server button when no list was loaded.
				servelist.tag = false;
			}
			servelist.setZ(21);
			servelist.setX((540 - servelist.width()) / 2);
			servelist.setY(700);
			servelist.getText().y-=5;
			isLogin = false;

			wait = -1;

			mSelectServer = new MSelectServer();
			particle = new IParticle(new Bitmap[] { RF.loadBitmap("bling.png") }, 3, 120, 0, null);
			particle.rect = new Rect(50, 450, 450, 500);
			particle.setZ(22);

			mNotice = new MNotice();
			if(isWeb){
				mNotice.init(RV.serverCof.notice);
			}
			Bitmap bmp1 = RF.loadBitmap("title/loading_bar_0.png");
			Bitmap bmp2 = RF.loadBitmap("title/loading_bar_1.png");
			updateBar = new IScrollbar(bmp1, bmp2, 50, 100);
			updateBar.setX((480-bmp1.getWidth()) / 2);
			updateBar.setY(700);
			updateBar.setZ(50);
			updateBar.SetVisible(false);
			
			messageBox = new MMessageBox();
		} catch (Exception e) {

		}
	}

	/**
	 * Redraws the 540x100 strip with the version at the left, the support QQ only when servers
	 * loaded, and updateMessage centred from its measured width. For example, w = 200 gives x =
	 * (480 - 200) / 2 = 140.
	 */
	public void updateDraw() {
		draw.clearBitmap();
		draw.drawText("\\s["+14+"]" + "\\c[255,255,255]当前版本"+versionName, 10, 83);
		if(servers.size()>0){
			draw.drawText("\\s["+14+"]" + "\\c[255,255,255]客服QQ:"+RV.serverCof.qq, 390, 83);
		}
		Paint paint = new Paint();
		paint.setTextSize(14);
		int w = IFont.GetWidth(updateMessage, paint);
		draw.drawText("\\s["+14+"]" + updateMessage, (480-w)/2, 6, 2, IColor.Black());
		draw.updateBitmap();
	}

	/**
	 * Returns the server whose id matches, otherwise the last server; either way select_server is
	 * updated too.
	 */
	public DServer FindId(int id) {
		for (DServer server : servers) {
			if (server.id == id) {
				select_server = server;
				return server;
			}
		}
		select_server = servers.get(servers.size()-1);
		return select_server;
	}

	/**
	 * Uses status, which exists only when the list loaded, so this is reachable only in online
	 * mode.
	 */
	public void updateServer(DServer dServer) {
		select_server = dServer;
		servelist.drawTitle(select_server.name+"  -"+status[select_server.type]	, new IColor(255,210,223), 25);
	}

	public void dispose() {
		back_login.dispose();
		Login.dispose();
		servelist.dispose();
		draw.dispose();
		particle.dispose();
		mask.disposeMin();
		if (updateBar != null) {
			updateBar.dispose();
		}
	}

	/**
	 * Touch handling, the notice and the message box are checked in that order; whichever returns
	 * true consumes the frame.
	 */
	public void update() {
		if (RF.updateTouch())
			return;
		if (mNotice.update())
			return;
		if (messageBox.update())
			return;
		particle.update();
		updateBar.update();
		if (!RV.NoThouch) {
			if (mSelectServer.rund) {
				mSelectServer.update();
			} else {
			// The else covers only wait--; every line below runs each frame. While updating, wait
			// falls from 10 to 0 and the next frame redraws, so the text refreshes every 11
			// frames.
			if(wait <=0 && isupdate){
				wait = 10;
				updateDraw();
			}else
				wait--;
				servelist.update();
				if (servelist.isClick() && isWeb) {
					mSelectServer.Init(servers,this);
					mask.opacity = 0;
					mask.fadeTo(1, 15);
				} else if(messageBox.status == 1){
					messageBox.status = 0;
					this.startupdate();
				}else {
					Login.update();
					// The checks run in order: list loaded, SD card present, newer resource
					// version (prompt), newer app version (app update), server type <= 0 blocked
					// outside DEBUG. Only then is the server saved and SDK login started.
					if (Login.isClick()) {
						if(!isWeb){
							MainActivity.ShowToast("服务器列表获取失败，请检测网络");
						}else if(!RV.IsSD){
							MainActivity.ShowToast("没有检测到可用的SD卡_(:з」∠");
						}else if(RV.serverCof.ver_res > RV.fileList.var){	
							messageBox.init("提示", "检测到资源需要自动更新，是否开始更\\n新？（建议在WIFI环境下更新游戏）", "确定", "取消");
						}else if(RV.serverCof.ver_code > RV.VersionCode){
							MainActivity.UpdateGame(RV.serverCof.game_url);
						}else if (select_server.type <= 0 && !IVal.DEBUG) {
							MainActivity.ShowToast("：<很抱歉服务器维护中");
						} else {
							RV.baseUrl = select_server.url;
							RV.save.server_index = select_server.id;
							RV.save.Save();
							
							this.doSdkLogin();
						}
					}
				}
			}
		}

	}
	
	public void startupdate(){
		isupdate = true;
		Login.setVisible(false);
		servelist.setVisible(false);
		updateBar.SetVisible(true);
		updateMessage = "开始读取配置文件";
		wait = 60;
		// A daemon thread does not keep the process alive; progress reaches the UI only through
		// updateMessage and updateBar.
		Thread thread = new Thread(updateGame);
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * Runs on the download thread. Reloading fmap.b refreshes RV.fileList.var, so the next Login
	 * click no longer finds ver_res newer. A failed load is swallowed and keeps the old list.
	 */
	public void endUpdate(){
		File fmap = new File(RV.SDPath+"fmap.b");
		updateMessage = " ";
		try {
			RV.fileList = new DFileList(new IRWFile(new FileInputStream(fmap)));
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		
		updateBar.SetVisible(false);
		servelist.setVisible(true);
		Login.setVisible(true);
		isupdate = false;
	}
	
	/**
	 * Reads the whole body into an array sized by the content length and reports progress: 512 of
	 * 2048 bytes gives 25%. Returns false with a toast and writes nothing on a download error, an
	 * empty body, an MD5.a mismatch or an out-of-folder target.
	 */
	private boolean downFile(int index,int max,String key, String url,String md5) {
		InputStream is;
		byte[] data = null;
		updateMessage = "正在下载文件  0%   ("+(index+1)+" / "+max+")";
		try {
			try {
				URLConnection conn = new URL(url).openConnection();
				conn.connect();
				is = conn.getInputStream();
				data = new byte[conn.getContentLength()];

				if (is != null && data.length > 0) {
					byte[] bytes = new byte[1024];
					int num = 0,pos = 0;
					while ((num = is.read(bytes)) != -1 ) {
						System.arraycopy(bytes, 0, data, pos, num);
						pos += num;
						int percent = pos*100/data.length;
						updateBar.setValue(percent, 100);
						updateMessage = "正在下载文件  "+percent+"%   ("+(index+1)+" / "+max+")";
					}
					is.close();
				}else{
					MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
					return false;
				}
			} catch (Exception e) {
				MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
				return false;
			}
			if(!MD5.a(data).equals(md5)){
				MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");
				return false;
			}
		} catch (Exception e) {
			MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");
			return false;
		}
		String endName;
		// "map" replaces fmap.b; every other key goes to update/update_<key>.r, and that path must
		// resolve inside the update folder.
		if(key.equals("map"))
			endName = "fmap.b";
		else
			endName = "update/update_"+key+".r";
		if(!key.equals("map") && !isInsideFolder(RV.SDPath+"update", RV.SDPath+endName)){
			MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");
			return false;
		}
		IRWFile.writeFile(RV.SDPath+endName, data);
		return true;
	}

	/**
	 * Compares canonical paths with a trailing separator, so "/sd/update/a.r" matches base
	 * "/sd/update" but "/sd/update2/a.r" does not; an IO failure counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.startsWith(b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Chooses the debug or release endpoint and sends the current file-list version. Returns null
	 * on no response, status <= 0, or a data key without an md5 entry. Otherwise it maps each key
	 * to {url, md5}, plus "map" for the file map.
	 */
	private HashMap<String, String[]> getUpdateCof() {
		HashMap<String, String[]> downUrl = new HashMap<String, String[]>();
		String cofPath = "";
		String updateUrl = "";
		JSONObject js;
		if (IVal.DEBUG) {
			updateUrl = RV.ConfigUrl+"cof/update_debug.php";
		} else {
			updateUrl = RV.ConfigUrl+"cof/update.php";
		}
		js = IWeb.getJsonObj(updateUrl + "?ver=" + RV.fileList.var);
		if (js == null) {
			return null;
		}
		try {
			int st = js.getInt("status");
			if (st > 0) {
				cofPath = js.getString("map");
				String md5 = js.getString("map_md5");
				JSONObject data = js.getJSONObject("data");
				JSONObject md5_s = js.getJSONObject("md5");
				Iterator<String> keys = data.keys();
				while(keys.hasNext()){
					String key = keys.next();
					String url = data.getString(key);
					String m5 = md5_s.getString(key);
					downUrl.put(key , new String[]{url,m5});
				}
				downUrl.put("map", new String[]{cofPath,md5});
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return downUrl;
	}

	/**
	 * Stops at the first failed file, and every path ends in endUpdate. index counts the files
	 * already done for the "(n / max)" text.
	 */
	Runnable updateGame = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String[]> files = getUpdateCof();
			if (files == null) {
				MainActivity.ShowToast("_(:з」∠网络异常，请稍候再试");
				endUpdate();
				return;
			}
			updateMessage = "抓取资源文件成功，准备下载文件..";
			int index = 0;
			for(String key : files.keySet()){
				String[] data = files.get(key);
				if(!downFile(index,files.size(),key,data[0],data[1])){
					endUpdate();
					return;
				}else{
					index++;
				}
			}
			endUpdate();
		}
	};
	/**
	 * Reads data.access_token from the SDK result; a non-empty token is stored in RV.sdkToken and
	 * event is handed to RV.rTask. Anything else shows a toast.
	 */
	private IDispatcherCallback mLoginCallbackSupportOffline = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			try {
				JSONObject user_info = new JSONObject(data);
				data = user_info.getJSONObject("data").getString("access_token");
				if (!TextUtils.isEmpty(data)) {
					RV.sdkToken = data;
					RV.rTask.SetMainEvent(event);
				} else {
					Toast.makeText(RV.activity, "登录失败", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(RV.activity, "登录失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	protected void doSdkLogin() {
		Intent intent = getLoginIntent();
		Matrix.execute(RV.activity, intent, mLoginCallbackSupportOffline);
	}

	private Intent getLoginIntent() {
		Intent intent = new Intent(RV.activity, ContainerActivity.class);
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", false);
		return intent;
	}

	/**
	 * SEvent resolves the user id and, if one comes back, saves it with a "qihu" prefix and runs
	 * eLogin.SEvent inline; EEvent then finishes eLogin or shows a failure.
	 */
	RT.Event event = new RT.Event() {
		boolean isLogin;

		@Override
		public boolean SEvent() {
			isLogin = false;
			try {
				String id = getUserInfo(RV.sdkToken);
				if (id != null) {
					isLogin = true;
					RV.save.oneID = "qihu"+id;
					eLogin.SEvent();
				}
			} catch (JSONException e) {
				isLogin = false;
			}
			return false;
		}

		@Override
		public boolean EEvent() {
			if (isLogin) {
				eLogin.EEvent();
			} else {
				MainActivity.ShowToast("登录失败:<");
			}
			return false;
		}
	};

	/**
	 * SEvent logs into select_server and lifts back_login to z 2000 to cover the screen. On code 1
	 * it switches to SMain. EEvent opens SNewGame for code 201, disposes on 1, and otherwise
	 * restores z 10 and shows st.msg.
	 */
	RT.Event eLogin = new RT.Event() {
		DJo st = null;
		@Override
		public boolean SEvent() {
			st = LBase.Login(select_server);
			back_login.setZ(2000);
			if (st.code == 1) {
				IVal.scene = new SMain();
			}
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if (st.code == 201) {
				dispose();
				IVal.scene = new SNewGame(select_server);
			} else if(st.code == 1){
				dispose();
			} else {
				back_login.setZ(10);
				MainActivity.ShowToast(st.msg);
			}
			return false;
		}

	};

	/**
	 * Returns null when the request gives no JSON; a missing "id" throws JSONException, which
	 * event treats as a failed login.
	 */
	private String getUserInfo(String token) throws JSONException {
		JSONObject user_info = IWeb.getJsonObj("https://openapi.360.cn/user/me.json?access_token=" + token);
		return user_info != null && user_info.getString("id") != null ? user_info.getString("id") : null;
	}
}
