/* Stand-in for the Sina Weibo Android SDK (sign-in service): the app's Weibo entry point. It only
 * keeps the app key and redirect URL the app gives; signing in is done by sso.SsoHandler. */
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo mWeibo;
	private String appKey;
	private String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	/**
	 * The one instance, with the app key and redirect URL of the latest call.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeibo == null) {
			mWeibo = new Weibo(appKey, redirectUrl);
		} else {
			mWeibo.appKey = appKey;
			mWeibo.redirectUrl = redirectUrl;
		}
		return mWeibo;
	}
}
