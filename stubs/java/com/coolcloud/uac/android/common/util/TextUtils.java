// Stand-in for the Coolpad SDK's TextUtils; only isEmpty is used.
package com.coolcloud.uac.android.common.util;

public class TextUtils {
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
