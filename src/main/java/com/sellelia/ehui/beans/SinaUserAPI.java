/*
 * Calls two Weibo open API endpoints using a stored access token and returns the raw response
 * text. Each public method fills a WeiboParameters object and hands it to request, which appends
 * the token and performs the HTTP call.
 */
package com.sellelia.ehui.beans;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.HttpManager;

public class SinaUserAPI extends WeiboAPI{

	private Oauth2AccessToken oAuth2accessToken;
	public SinaUserAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
		this.oAuth2accessToken = accessToken;
	}

	protected String request(String url, WeiboParameters params, String httpMethod) 
			 {
	    // The token is added to the caller's own params object. A failed call is only printed, so
	    // request returns null on a WeiboException, and callers of show and getFriendList must
	    // expect null.
	    params.add("access_token", oAuth2accessToken.getToken());
	    String result = null;
	   
		try {
			result = HttpManager.openUrl(url, httpMethod, params, params.getValue("pic"));
		} catch (WeiboException e) {
			e.printStackTrace();
		}

	    return result;
	       
	}
	/**
	 * 用户信息接口
	 * @param name
	 * @return
	 */
	public String show(String name){
		WeiboParameters params = new WeiboParameters();
		params.add("uid", name);
		return request("https://open.weibo.cn/2/users/show.json", params, "GET");
		
	}
	/**
	 * friend list
	 * @param uid
	 * @param count
	 * @param cursor
	 * @return
	 */
	public String getFriendList(String uid,int count,int cursor){
		WeiboParameters params = new WeiboParameters();
		params.add("uid", uid);
		params.add("count",count);
		params.add("cursor", cursor);
		params.add("trim_status", 1);
		return request("https://open.weibo.cn/2/friendships/friends.json", params, "GET");
	}
}
