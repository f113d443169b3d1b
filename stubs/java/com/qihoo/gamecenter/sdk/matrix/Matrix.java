// Stand-in for the 360 game SDK's Matrix (sign-in and pay); only the members the game calls.
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	/** Sign-in: answers at once with an access token. */
	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"stub_access_token\"}}");
	}

	/** Pay: always answers unpaid (failed). */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished("{\"error_code\":1,\"error_msg\":\"未支付\"}");
	}
}
