/* Stand-in for the RenRen Connect Android SDK (sign-in service): the API calls with a listener.
 * Each call is answered at once, on the caller's thread, by Renren.requestJSON. */
package com.renren.api.connect.android;

import org.json.JSONException;
import org.json.JSONObject;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;

public class AsyncRenren {
	private Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	public void getUsersInfo(UsersGetInfoRequestParam param,
			AbstractRequestListener<UsersGetInfoResponseBean> listener) {
		String response = renren.requestJSON(param.getParams());
		try {
			if (!isError(response, listener)) {
				listener.onComplete(new UsersGetInfoResponseBean(response));
			}
		} catch (JSONException e) {
			listener.onFault(e);
		}
	}

	/**
	 * @param option the caller's flag; the stand-in publishes the same way either way
	 */
	public void publishFeed(FeedPublishRequestParam param,
			AbstractRequestListener<FeedPublishResponseBean> listener, boolean option) {
		String response = renren.requestJSON(param.getParams());
		try {
			if (!isError(response, listener)) {
				listener.onComplete(new FeedPublishResponseBean(new JSONObject(response)
						.getLong("post_id")));
			}
		} catch (JSONException e) {
			listener.onFault(e);
		}
	}

	/**
	 * Hands an error answer (an object with error_code) to onRenrenError.
	 */
	private boolean isError(String response, AbstractRequestListener<?> listener)
			throws JSONException {
		if (response.startsWith("{")) {
			JSONObject json = new JSONObject(response);
			if (json.has("error_code")) {
				listener.onRenrenError(new RenrenError(json.getInt("error_code"), json
						.optString("error_msg")));
				return true;
			}
		}
		return false;
	}
}
