/* Stand-in for the Sina Weibo Android SDK (sign-in service): an error answer of the service. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
