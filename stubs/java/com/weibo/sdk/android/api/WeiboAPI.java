/* Stand-in for the Sina Weibo Android SDK (sign-in service): the base of the API classes; it sends
 * a request with the account's token to the stand-in service (net.HttpManager). */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {
	public static final String API_SERVER = "https://api.weibo.com/2";
	protected Oauth2AccessToken mAccessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * Adds the token (when there is one), sends the request and answers the listener at once, on
	 * the caller's thread.
	 */
	protected void request(String url, WeiboParameters params, String httpMethod,
			RequestListener listener) {
		if (mAccessToken != null) {
			params.add("access_token", mAccessToken.getToken());
		}
		String response;
		try {
			response = HttpManager.openUrl(url, httpMethod, params, params.getValue("pic"));
		} catch (WeiboException e) {
			listener.onError(e);
			return;
		}
		listener.onComplete(response);
	}
}
