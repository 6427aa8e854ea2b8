/* Stand-in for the Sina Weibo Android SDK (sign-in service): openUrl answers the API calls the app
 * makes from the stand-in's own small set of accounts, without network access. It keeps the
 * statuses posted, so a test can read them from HttpManager.statuses. */
package com.weibo.sdk.android.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class HttpManager {
	/** The account that sso.SsoHandler signs in, and its token. */
	public static final String ACCOUNT_UID = "1001";
	public static final String ACCOUNT_TOKEN = "2.00StandInSinaToken1001";
	/** Seconds the token stays valid. */
	public static final String ACCOUNT_EXPIRES_IN = "86400";

	/** id, name, gender ("m"/"f"), description, profile_image_url. The first is the account. */
	private static final String[][] USERS = {
			{ ACCOUNT_UID, "微博测试用户", "m", "新浪微博替身账号", "http://weibo.standin.example/avatar/1001.jpg" },
			{ "1002", "李明", "m", "喜欢参加行业会议", "http://weibo.standin.example/avatar/1002.jpg" },
			{ "1003", "王芳", "f", "活动策划", "http://weibo.standin.example/avatar/1003.jpg" },
			{ "1004", "张伟", "m", "产品经理", "http://weibo.standin.example/avatar/1004.jpg" },
			{ "1005", "刘洋", "f", "", "http://weibo.standin.example/avatar/1005.jpg" } };
	/** The accounts ACCOUNT_UID follows; the others follow no one. */
	private static final String[] FOLLOWS = { "1002", "1003", "1004", "1005" };

	/** Every status posted through statuses/update.json or statuses/upload.json, in order. */
	public static final List<WeiboParameters> statuses = Collections
			.synchronizedList(new ArrayList<WeiboParameters>());
	private static final AtomicLong statusId = new AtomicLong(0);

	/**
	 * Answers one API call, as the service would, by the URL's path: users/show.json,
	 * friendships/friends.json (cursor is an offset into the follow list), statuses/update.json
	 * and statuses/upload.json (these need an access_token and are recorded in statuses).
	 * 
	 * @param file the picture to upload, or null
	 * @return the JSON answer
	 * @throws WeiboException for an error answer
	 */
	public static String openUrl(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		try {
			if (path.endsWith("users/show.json")) {
				String[] user = findUser(params.getValue("uid"));
				if (user == null) {
					throw new WeiboException("User does not exists!");
				}
				return userJson(user).toString();
			}
			if (path.endsWith("friendships/friends.json")) {
				return friendsJson(params).toString();
			}
			if (path.endsWith("statuses/update.json") || path.endsWith("statuses/upload.json")) {
				String token = params.getValue("access_token");
				if (token == null || token.length() == 0) {
					throw new WeiboException("auth failed: no access_token");
				}
				if (path.endsWith("statuses/upload.json") && (file == null || file.length() == 0)) {
					throw new WeiboException("upload needs a pic");
				}
				statuses.add(params);
				long id = statusId.incrementAndGet();
				JSONObject status = new JSONObject();
				status.put("id", id);
				status.put("idstr", String.valueOf(id));
				status.put("text", params.getValue("status"));
				status.put("user", userJson(findUser(ACCOUNT_UID)));
				return status.toString();
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
		throw new WeiboException("no such API: " + url);
	}

	private static String[] findUser(String uid) {
		for (String[] user : USERS) {
			if (user[0].equals(uid)) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject userJson(String[] user) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", Long.parseLong(user[0]));
		json.put("idstr", user[0]);
		json.put("name", user[1]);
		json.put("screen_name", user[1]);
		json.put("gender", user[2]);
		json.put("description", user[3]);
		json.put("profile_image_url", user[4]);
		return json;
	}

	private static JSONObject friendsJson(WeiboParameters params) throws JSONException {
		String[] follows = ACCOUNT_UID.equals(params.getValue("uid")) ? FOLLOWS : new String[0];
		int count = intValue(params.getValue("count"), 50);
		int cursor = intValue(params.getValue("cursor"), 0);
		int from = Math.min(Math.max(cursor, 0), follows.length);
		int to = Math.min(from + Math.max(count, 0), follows.length);
		JSONArray users = new JSONArray();
		for (int i = from; i < to; i++) {
			users.put(userJson(findUser(follows[i])));
		}
		JSONObject json = new JSONObject();
		json.put("users", users);
		json.put("next_cursor", to < follows.length ? to : 0);
		json.put("previous_cursor", from);
		json.put("total_number", follows.length);
		return json;
	}

	private static int intValue(String value, int defValue) {
		if (value == null || value.length() == 0) {
			return defValue;
		}
		return Integer.parseInt(value);
	}
}
