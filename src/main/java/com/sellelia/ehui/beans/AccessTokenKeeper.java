package com.sellelia.ehui.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 新浪微博 access_token 的本地保存、读取与清除
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static final String KEY_TOKEN = "token";

	/**
	 * Expiry as an absolute time in milliseconds.
	 */
	private static final String KEY_EXPIRES_TIME = "expiresTime";

	/**
	 * 保存 token
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 清空 token
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 读取 token; the seconds left until the stored expiry become the new token's expires_in
	 * (a stored expiry of 0, no expiry, stays "0"), so nothing stored or an expired token gives a
	 * token whose session is not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_TOKEN, "");
		long expiresTime = pref.getLong(KEY_EXPIRES_TIME, 0);
		long expiresIn = expiresTime == 0 ? 0 : (expiresTime - System.currentTimeMillis()) / 1000;
		return new Oauth2AccessToken(token, String.valueOf(expiresIn));
	}
}
