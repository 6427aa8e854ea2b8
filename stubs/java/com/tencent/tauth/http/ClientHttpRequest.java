/* Stand-in for the Tencent QQ Connect SDK (sign-in service): openUrl answers the Open API calls the
 * app makes from the stand-in's own small data (the signed-in user's profile and the accounts it
 * follows), without network access. Posts (t/add_t, t/add_pic_t, share/add_share) are recorded in
 * ClientHttpRequest.posted, so a test can read them. */
package com.tencent.tauth.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.text.TextUtils;

public class ClientHttpRequest {
	/** name, nick, openid, head (without size), sex (1 male, 2 female) of the accounts followed. */
	private static final String[][] IDOLS = {
			{ "li_ming", "李明", "4E1A0B2C3D4E5F60718293A4B5C6D7E8", "http://qzapp.standin.example/head/li_ming", "1" },
			{ "wang_fang", "王芳", "5F2B1C3D4E5F60718293A4B5C6D7E8F9", "http://qzapp.standin.example/head/wang_fang", "2" },
			{ "zhang_wei", "张伟", "6A3C2D4E5F60718293A4B5C6D7E8F90A", "http://qzapp.standin.example/head/zhang_wei", "1" },
			{ "liu_yang", "刘洋", "7B4D3E5F60718293A4B5C6D7E8F90A1B", "http://qzapp.standin.example/head/liu_yang", "2" } };

	/** Every post sent, with all its parameters, in order. */
	public static final List<Bundle> posted = Collections.synchronizedList(new ArrayList<Bundle>());
	private static final AtomicLong postId = new AtomicLong(0);

	/**
	 * Answers one Open API call by the URL's path: user/get_simple_userinfo, relation/get_idollist
	 * (startindex is the page, counted from 1, 0 being the first page too, reqnum its size),
	 * t/add_t, t/add_pic_t and share/add_share.
	 * 
	 * @param params the parameters besides those in the URL's query; may be null
	 * @return the JSON answer
	 * @throws IOException for a path the stand-in does not answer
	 */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		Bundle all = new Bundle();
		String path = url;
		int q = url.indexOf('?');
		if (q >= 0) {
			path = url.substring(0, q);
			for (String pair : url.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					all.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		if (params != null) {
			all.putAll(params);
		}
		try {
			if (path.endsWith("user/get_simple_userinfo")) {
				JSONObject json = new JSONObject();
				json.put("ret", 0);
				json.put("msg", "");
				json.put("nickname", "QQ测试用户");
				json.put("gender", "男");
				json.put("figureurl_2", "http://qzapp.standin.example/figure/" + all.getString("openid") + "/100");
				return json.toString();
			}
			if (path.endsWith("relation/get_idollist")) {
				return idolList(all).toString();
			}
			if (path.endsWith("t/add_t") || path.endsWith("t/add_pic_t") || path.endsWith("share/add_share")) {
				JSONObject json = new JSONObject();
				if (TextUtils.isEmpty(all.getString("access_token"))) {
					json.put("ret", 1);
					json.put("msg", "access_token is empty");
					return json.toString();
				}
				all.putString("path", path);
				posted.add(all);
				JSONObject data = new JSONObject();
				data.put("id", String.valueOf(postId.incrementAndGet()));
				json.put("ret", 0);
				json.put("msg", "ok");
				json.put("data", data);
				return json.toString();
			}
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
		throw new IOException("404 Not Found: " + url);
	}

	private static JSONObject idolList(Bundle params) throws JSONException {
		int reqnum = intValue(params.getString("reqnum"), 30);
		int page = Math.max(intValue(params.getString("startindex"), 0), 1);
		int from = Math.min((page - 1) * reqnum, IDOLS.length);
		int to = Math.min(from + reqnum, IDOLS.length);
		JSONArray info = new JSONArray();
		for (int i = from; i < to; i++) {
			JSONObject idol = new JSONObject();
			idol.put("name", IDOLS[i][0]);
			idol.put("nick", IDOLS[i][1]);
			idol.put("openid", IDOLS[i][2]);
			idol.put("head", IDOLS[i][3]);
			idol.put("sex", Integer.parseInt(IDOLS[i][4]));
			info.put(idol);
		}
		JSONObject data = new JSONObject();
		data.put("info", info);
		JSONObject json = new JSONObject();
		json.put("ret", 0);
		json.put("msg", "ok");
		json.put("data", data);
		return json;
	}

	private static int intValue(String value, int defValue) {
		if (TextUtils.isEmpty(value)) {
			return defValue;
		}
		return Integer.parseInt(value);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
