/* Stand-in for the Tencent QQ Connect SDK (sign-in service): the openid of an access token, derived
 * from the token itself (the upper-case MD5 hex of it), so one token always gives one openid. It
 * answers at once, on the caller's thread, without network access. */
package com.tencent.tauth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	public static void openid(String accessToken, Callback callback) {
		callback.onSuccess(new OpenId(openidOf(accessToken)));
	}

	private static String openidOf(String accessToken) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(accessToken.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
