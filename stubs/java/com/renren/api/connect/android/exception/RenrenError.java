/* Stand-in for the RenRen Connect Android SDK (sign-in service): an error answer of the API. */
package com.renren.api.connect.android.exception;

public class RenrenError extends Exception {
	private static final long serialVersionUID = 1L;

	public RenrenError(int errorCode, String errorMessage) {
		super(errorCode + ": " + errorMessage);
	}
}
