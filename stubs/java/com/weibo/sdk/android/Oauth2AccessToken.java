/* Stand-in for the Sina Weibo Android SDK (sign-in service): an access token and the time it
 * expires. */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String mAccessToken = "";
	/** Expiry in ms since the epoch; 0 when no expiry was given. */
	private long mExpiresTime = 0;

	/**
	 * @param expiresIn seconds from now, as the authorisation answers "expires_in"; null, "" or
	 *        "0" means no expiry
	 */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		if (expiresIn != null && expiresIn.length() > 0 && !"0".equals(expiresIn)) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/**
	 * True when the token is non-empty and not expired.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getToken() {
		return mAccessToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
