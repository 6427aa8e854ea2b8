/* Stand-in for the RenRen Connect Android SDK (sign-in service): the listener of an authorisation. */
package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;

public interface RenrenAuthListener {
	/**
	 * @param values "access_token", "expires_in" and "uid" of the signed-in account
	 */
	public void onComplete(Bundle values);

	public void onRenrenAuthError(RenrenAuthError renrenAuthError);

	public void onCancelAuth(Bundle values);

	public void onCancelLogin();
}
