/* Stand-in for the old Sina Weibo SDK that the app carries repackaged as com.ellatro.sina
 * (sign-in service). It is the same service as com.weibo.sdk.android, so request hands the call to
 * that stand-in's HttpManager, which answers from its own accounts without network access. */
package com.ellatro.sina;

import android.content.Context;

import com.weibo.sdk.android.net.HttpManager;

public class Weibo {
	public static String SERVER = "https://api.weibo.com/2/";
	private static Weibo mWeiboInstance = null;
	private Token mAccessToken = null;

	private Weibo() {
	}

	public synchronized static Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	/**
	 * @return the token requests are sent with; null while none is set
	 */
	public Token getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Sends one API call with the token (when there is one) and returns the JSON answer.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			Token token) throws WeiboException {
		com.weibo.sdk.android.WeiboParameters sent = new com.weibo.sdk.android.WeiboParameters();
		for (int i = 0; i < params.size(); i++) {
			sent.add(params.getKey(i), params.getValue(i));
		}
		if (token != null) {
			sent.add("access_token", token.getToken());
		}
		try {
			return HttpManager.openUrl(url, httpMethod, sent, sent.getValue("pic"));
		} catch (com.weibo.sdk.android.WeiboException e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
