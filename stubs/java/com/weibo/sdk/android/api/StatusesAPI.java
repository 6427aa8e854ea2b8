/* Stand-in for the Sina Weibo Android SDK (sign-in service): posting a status. The stand-in service
 * records each status in net.HttpManager.statuses and answers the new status as JSON. */
package com.weibo.sdk.android.api;

import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {
	private static final String SERVER_URL_PRIX = API_SERVER + "/statuses";

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * Posts a text status. lat and lon are sent only when non-empty.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		addLocation(params, lat, lon);
		request(SERVER_URL_PRIX + "/update.json", params, "POST", listener);
	}

	/**
	 * Posts a status with the picture file at the given path.
	 */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		params.add("pic", file);
		addLocation(params, lat, lon);
		request(SERVER_URL_PRIX + "/upload.json", params, "POST", listener);
	}

	private void addLocation(WeiboParameters params, String lat, String lon) {
		if (!TextUtils.isEmpty(lon)) {
			params.add("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.add("lat", lat);
		}
	}
}
