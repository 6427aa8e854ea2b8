/* Stand-in for the Sina Weibo Android SDK (sign-in service): the listener of an authorisation. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/**
	 * @param values "uid", "access_token" and "expires_in" (seconds) of the signed-in account
	 */
	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);
}
