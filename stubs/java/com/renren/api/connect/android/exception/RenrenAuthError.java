/* Stand-in for the RenRen Connect Android SDK (sign-in service): a failed authorisation. */
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends Exception {
	private static final long serialVersionUID = 1L;

	public RenrenAuthError(String message) {
		super(message);
	}
}
