/* Stand-in for the old Sina Weibo SDK that the app carries repackaged as com.ellatro.sina
 * (sign-in service): reading the accounts a user follows (friendships/friends.json), answered by
 * the Sina stand-in service (com.weibo.sdk.android.net.HttpManager). */
package com.ellatro.sina;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.sellelia.ehui.beans.WeiboBean;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.HttpManager;

public class Utility {

	/**
	 * One page of the accounts uid follows, through the old SDK's Weibo.
	 * 
	 * @param cursor the page, counted from 1; 0 is also the first page, as the callers pass it
	 * @return the page (an ArrayList), or null when the service answers an error
	 */
	public static List<WeiboBean> getAttentionList(Context context, Weibo weibo, int count,
			int cursor, String uid) {
		WeiboParameters params = new WeiboParameters();
		params.add("uid", uid);
		params.add("count", String.valueOf(count));
		params.add("cursor", String.valueOf(offset(count, cursor)));
		try {
			String response = weibo.request(context, Weibo.SERVER + "friendships/friends.json",
					params, "GET", weibo.getAccessToken());
			return parseUsers(response);
		} catch (WeiboException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * One page of the accounts uid follows, with the access token of the newer SDK.
	 * 
	 * @param cursor the page, counted from 1; 0 is also the first page
	 * @return the page (an ArrayList), or null when the service answers an error
	 */
	public static List<WeiboBean> getAttentionList(Oauth2AccessToken accessToken, int count,
			int cursor, String uid) throws JSONException {
		com.weibo.sdk.android.WeiboParameters params = new com.weibo.sdk.android.WeiboParameters();
		params.add("uid", uid);
		params.add("count", count);
		params.add("cursor", offset(count, cursor));
		if (accessToken != null) {
			params.add("access_token", accessToken.getToken());
		}
		try {
			return parseUsers(HttpManager.openUrl(Weibo.SERVER + "friendships/friends.json", "GET",
					params, null));
		} catch (com.weibo.sdk.android.WeiboException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The service's cursor is an offset into the list. */
	private static int offset(int count, int page) {
		return (Math.max(page, 1) - 1) * count;
	}

	private static ArrayList<WeiboBean> parseUsers(String response) throws JSONException {
		ArrayList<WeiboBean> list = new ArrayList<WeiboBean>();
		JSONArray users = new JSONObject(response).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			list.add(new WeiboBean(user.getLong("id"), user.getString("name"), user
					.getString("gender"), user.getString("profile_image_url")));
		}
		return list;
	}
}
