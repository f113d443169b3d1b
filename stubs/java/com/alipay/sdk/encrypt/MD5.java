// Stand-in for the alipay SDK's MD5: a(data) is the lower-case hex MD5 of data (throws on null).
package com.alipay.sdk.encrypt;

import java.security.MessageDigest;

public class MD5 {
	public static String a(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
