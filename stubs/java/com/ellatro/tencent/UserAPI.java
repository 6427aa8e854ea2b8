/* Stand-in for the Tencent Weibo SDK that the app carries repackaged as com.ellatro.tencent
 * (sign-in service): the user API. info answers the profile of the session's account from the
 * stand-in's own data, without network access. */
package com.ellatro.tencent;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAPI {
	private String oauthVersion;

	/**
	 * @param oauthVersion the OAuth version the calls are signed with, e.g. "2.a"
	 */
	public UserAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/**
	 * The profile of the session's account.
	 * 
	 * @param format the answer's format; the stand-in answers JSON
	 * @return {"ret":0,"msg":"ok","data":{...}}, or a non-zero ret without data when the session
	 *         is not the stand-in account's
	 */
	public String info(OAuthV2 oAuth, String format) throws Exception {
		JSONObject json = new JSONObject();
		if (!OAuthV2.ACCOUNT_OPENID.equals(oAuth.openid)
				|| !OAuthV2.ACCOUNT_TOKEN.equals(oAuth.accessToken)) {
			json.put("ret", 3);
			json.put("errcode", 36);
			json.put("msg", "check sign error");
			return json.toString();
		}
		JSONObject data = new JSONObject();
		data.put("openid", oAuth.openid);
		data.put("name", "tencent_tester");
		data.put("nick", "腾讯微博测试用户");
		data.put("email", "tester@tencent.standin.example");
		data.put("sex", 1);
		data.put("introduction", "腾讯微博替身账号");
		data.put("head", "http://t.standin.example/head/" + oAuth.openid);
		JSONObject comp = new JSONObject();
		comp.put("company_name", "示例科技有限公司");
		data.put("comp", new JSONArray().put(comp));
		json.put("ret", 0);
		json.put("errcode", 0);
		json.put("msg", "ok");
		json.put("data", data);
		return json.toString();
	}
}
