/* Stand-in for the Sina Weibo Android SDK (sign-in service): single sign-on. authorize completes at
 * once, on the caller's thread, with the stand-in account (net.HttpManager.ACCOUNT_UID) and its
 * token; no app or web page is shown. */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.net.HttpManager;

public class SsoHandler {
	private Activity mAuthActivity;
	private Weibo mWeibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		mAuthActivity = activity;
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", HttpManager.ACCOUNT_UID);
		values.putString("access_token", HttpManager.ACCOUNT_TOKEN);
		values.putString("expires_in", HttpManager.ACCOUNT_EXPIRES_IN);
		listener.onComplete(values);
	}

	/**
	 * The result of the sign-in activity. authorize has already completed, so there is nothing left
	 * to finish.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
