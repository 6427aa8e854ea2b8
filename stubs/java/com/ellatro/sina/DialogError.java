/* Stand-in for the old Sina Weibo SDK that the app carries repackaged as com.ellatro.sina
 * (sign-in service): an error of the authorisation page. */
package com.ellatro.sina;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
