/* Stand-in for the Sina Weibo Android SDK (sign-in service): an error of the authorisation page. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
