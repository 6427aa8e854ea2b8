/* Stand-in for the Tencent Weibo SDK that the app carries repackaged as com.ellatro.tencent
 * (sign-in service): an OAuth 2 session. A new one is signed in as the stand-in account. */
package com.ellatro.tencent;

public class OAuthV2 {
	/** The stand-in account. */
	static final String ACCOUNT_OPENID = "B5D0A7E2C4F14E6A9C3D2E1F0A9B8C7D";
	static final String ACCOUNT_TOKEN = "standin-tencent-weibo-token";

	String openid = ACCOUNT_OPENID;
	String accessToken = ACCOUNT_TOKEN;

	public OAuthV2() {
	}
}
