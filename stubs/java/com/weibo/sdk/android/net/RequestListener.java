/* Stand-in for the Sina Weibo Android SDK (sign-in service): the listener of one API request. */
package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {
	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
