/* Stand-in for the Tencent QQ Connect SDK (sign-in service): the openid answer. */
package com.tencent.tauth.bean;

public class OpenId {
	private String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
