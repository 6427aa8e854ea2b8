/* Stand-in for the RenRen Connect Android SDK (sign-in service). authorize completes with the
 * stand-in account (ACCOUNT_UID) on the main looper, as the login dialog would; requestJSON answers
 * the API methods the app calls from the stand-in's own small data, without network access. Feeds
 * and statuses are recorded in Renren.posted, so a test can read them. */
package com.renren.api.connect.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renren.api.connect.android.view.RenrenAuthListener;

public class Renren {
	/** The account authorize signs in, and its token. */
	public static final String ACCOUNT_UID = "2001";
	public static final String ACCOUNT_TOKEN = "standin-renren-token-2001";

	/** id, name, sex (1 male, 0 female), headurl. The first is the account, the others its friends. */
	private static final String[][] USERS = {
			{ ACCOUNT_UID, "人人测试用户", "1", "http://renren.standin.example/head/2001.jpg" },
			{ "2002", "李明", "1", "http://renren.standin.example/head/2002.jpg" },
			{ "2003", "王芳", "0", "http://renren.standin.example/head/2003.jpg" },
			{ "2004", "张伟", "1", "http://renren.standin.example/head/2004.jpg" } };

	/** Every feed.publishFeed and status.set call, with its parameters, in order. */
	public static final List<Bundle> posted = Collections.synchronizedList(new ArrayList<Bundle>());
	private static final AtomicLong postId = new AtomicLong(0);

	private String apiKey;
	private String secret;
	private String appId;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.secret = secret;
		this.appId = appId;
	}

	/**
	 * Signs in as the stand-in account; the listener's onComplete is posted to the main looper.
	 */
	public void authorize(Activity activity, final RenrenAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", ACCOUNT_TOKEN);
		values.putString("expires_in", "86400");
		values.putString("uid", ACCOUNT_UID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Calls the API method named by the "method" parameter: friends.getFriends ("page" from 1,
	 * "count"), users.getInfo ("uids", comma-separated), feed.publishFeed and status.set.
	 * 
	 * @return the JSON answer; an object with error_code and error_msg for an unknown method
	 */
	public String requestJSON(Bundle parameters) {
		String method = parameters.getString("method");
		try {
			if ("friends.getFriends".equals(method)) {
				int count = intValue(parameters.getString("count"), 500);
				int page = Math.max(intValue(parameters.getString("page"), 1), 1);
				int from = Math.min(1 + (page - 1) * count, USERS.length);
				int to = Math.min(from + count, USERS.length);
				JSONArray friends = new JSONArray();
				for (int i = from; i < to; i++) {
					JSONObject friend = new JSONObject();
					friend.put("id", Long.parseLong(USERS[i][0]));
					friend.put("name", USERS[i][1]);
					friend.put("sex", USERS[i][2]);
					friend.put("headurl", USERS[i][3]);
					friends.put(friend);
				}
				return friends.toString();
			}
			if ("users.getInfo".equals(method)) {
				JSONArray users = new JSONArray();
				String uids = parameters.getString("uids");
				for (String uid : TextUtils.isEmpty(uids) ? new String[0] : uids.split(",")) {
					for (String[] user : USERS) {
						if (user[0].equals(uid.trim())) {
							JSONObject info = new JSONObject();
							info.put("uid", Long.parseLong(user[0]));
							info.put("name", user[1]);
							info.put("sex", Integer.parseInt(user[2]));
							info.put("headurl", user[3]);
							users.put(info);
						}
					}
				}
				return users.toString();
			}
			if ("feed.publishFeed".equals(method) || "status.set".equals(method)) {
				posted.add(new Bundle(parameters));
				JSONObject json = new JSONObject();
				if ("feed.publishFeed".equals(method)) {
					json.put("post_id", postId.incrementAndGet());
				} else {
					json.put("result", 1);
				}
				return json.toString();
			}
			JSONObject error = new JSONObject();
			error.put("error_code", 3);
			error.put("error_msg", "Unknown method: " + method);
			return error.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static int intValue(String value, int defValue) {
		if (TextUtils.isEmpty(value)) {
			return defValue;
		}
		return Integer.parseInt(value);
	}
}
