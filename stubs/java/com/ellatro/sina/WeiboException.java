/* Stand-in for the old Sina Weibo SDK that the app carries repackaged as com.ellatro.sina
 * (sign-in service): an error answer of the service. */
package com.ellatro.sina;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
