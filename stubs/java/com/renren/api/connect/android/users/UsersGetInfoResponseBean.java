/* Stand-in for the RenRen Connect Android SDK (sign-in service): the answer of users.getInfo. */
package com.renren.api.connect.android.users;

public class UsersGetInfoResponseBean {
	private String userInfo;

	public UsersGetInfoResponseBean(String response) {
		userInfo = response;
	}

	/**
	 * @return the JSON array text, one object (uid, name, sex, headurl) per user found
	 */
	public String getUserInfo() {
		return userInfo;
	}
}
