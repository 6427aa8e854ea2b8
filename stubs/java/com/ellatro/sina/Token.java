/* Stand-in for the old Sina Weibo SDK that the app carries repackaged as com.ellatro.sina
 * (sign-in service): an OAuth token. */
package com.ellatro.sina;

public class Token {
	private String mToken;

	public Token(String tokenStr) {
		mToken = tokenStr;
	}

	public String getToken() {
		return mToken;
	}
}
