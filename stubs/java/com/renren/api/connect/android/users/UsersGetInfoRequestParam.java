/* Stand-in for the RenRen Connect Android SDK (sign-in service): the request for users' profiles. */
package com.renren.api.connect.android.users;

import android.os.Bundle;
import android.text.TextUtils;

public class UsersGetInfoRequestParam {
	private String[] uids;

	public UsersGetInfoRequestParam(String[] uids) {
		this.uids = uids;
	}

	/**
	 * The parameters of the call: "method" users.getInfo and "uids", comma-separated.
	 */
	public Bundle getParams() {
		Bundle params = new Bundle();
		params.putString("method", "users.getInfo");
		params.putString("uids", TextUtils.join(",", uids));
		return params;
	}
}
