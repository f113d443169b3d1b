/*
 * Starts an in-app payment through the Qihoo game center SDK. pay builds an intent bundle from the
 * goods and the current user and launches it with mPayCallback. On a success code the callback
 * schedules payEvent, which waits and then asks the server whether the order arrived.
 */
package game.logic;

import android.content.Intent;
import android.os.Bundle;

import cedong.time.games.muse.MainActivity;
import cedong.time.games.muse.qihu.R;

import com.coolcloud.uac.android.common.util.TextUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import game.data.DPayGoods;
import game.root.RT;
import game.root.RV;

import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class LPay {
	MainActivity activity;

	public LPay(MainActivity _activity) {
		activity = _activity;
	}

	public void pay(DPayGoods pay) {
		doSdkPay(pay);
	}

	protected void doSdkPay(DPayGoods pay) {
		Intent mIntent = getPayIntent(pay);
		mIntent.putExtra("function_code", 1025);
		Matrix.invokeActivity(RV.activity, mIntent, mPayCallback);
	}

	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// Empty or null data is ignored, and parse errors are swallowed.
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject jsonRes = new JSONObject(data);
					int errorCode = jsonRes.optInt("error_code");
					// Codes -2, -1, 0 and 1 fall through to the generic toast with code and
					// message below. The two token errors show their own toast and return, and any
					// other code returns silently.
					switch (errorCode) {
					case -2:
					case -1:
						break;
					case 0:
						RV.rTask.SetMainEvent(payEvent);
						break;
					case 1:
						MainActivity.ShowToast("支付失败");
						break;
					case 4009911:
						MainActivity.ShowToast(RV.activity
								.getString(R.string.qt_invalid));
						return;

					case 4010201:
						String msg = RV.activity
								.getString(R.string.access_token_invalid);
						MainActivity.ShowToast(msg);
						return;

					default:
						return;
					}
					String error_msg = jsonRes.optString("error_msg");
					String text = RV.activity.getString(
							R.string.pay_callback_toast, errorCode,
							error_msg);
					MainActivity.ShowToast(text);
				} catch (Exception e) {
				}
			}
		}
	};

	protected Intent getPayIntent(DPayGoods pay) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", false);
		bundle.putString("access_token", RV.sdkToken);
		// Keeps the text after the first "u", so "u123" gives "123"; with no "u", indexOf is -1
		// and the whole string is kept.
		String id = RV.save.oneID.substring(RV.save.oneID
				.indexOf("u") + 1);

		bundle.putString("qihoo_user_id", id);
		// The price is sent times 100 as a string, so 6 becomes "600".
		int price = pay.price * 100;
		bundle.putString("amount", price + "");
		bundle.putString("product_name", pay.name);
		bundle.putString("product_id", pay.id + "");
		bundle.putString("notify_uri", RV.ConfigUrl
				+ "pay/pay_360.php");
		bundle.putString("app_name", RV.activity.getString(R.string.app_name));

		bundle.putString("app_user_name", RV.User.name);
		bundle.putString("app_user_id", RV.User.uid + "");

		bundle.putString("app_order_id", makerOrderId());
		// The extra field joins server id, user id and goods id with "|".
		bundle.putString("app_ext_1", RV.selectServer.id
				+ "|" + RV.User.uid + "|" + pay.id);
		bundle.putString("app_ext_2", "");

		Intent mIntent = new Intent(RV.activity,
				ContainerActivity.class);
		mIntent.putExtras(bundle);
		return mIntent;
	}

	/**
	 * Builds "CD" plus the epoch milliseconds plus a random 1000 to 8999, since nextInt(8000)
	 * yields 0 to 7999.
	 */
	public static String makerOrderId() {
		String orderId = "CD";
		Date date = new Date();
		orderId += date.getTime();
		Random random = new Random();
		orderId += random.nextInt(8000) + 1000;
		return orderId;
	}
	
	/**
	 * SEvent waits five seconds before the server lookup and stores the result in e for EEvent, so
	 * EEvent must run after it.
	 */
	RT.Event payEvent = new RT.Event() {
		boolean e;
		@Override
		public boolean SEvent() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			e = LUser.findPay();
			
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(e){
				MainActivity.ShowToast("≧▽≦充值成功！");
				RV.isPay = true;
			}else {
				MainActivity.showMesgBox("支付成功，但由于网络问题，游戏并没有找到您的订单T T但是不用担心，通告君会一直在后台努力的查询订单，"
						+ "一般需要3-5分钟，成功后在游戏中弹出提示，也可以使用充值界面右上角的刷新建手动拉取订单"
						+ "如果长时间没有回应请联系客服QQ:"+RV.serverCof.qq);
				// When the order was not found, the findPay flag is set and written to the save.
				RV.save.findPay = true;
				RV.save.Save();
			}
			return false;
		}
	};
}
