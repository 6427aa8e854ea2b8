/* Stand-in for the RenRen Connect Android SDK (sign-in service): a new-feed request. */
package com.renren.api.connect.android.feed;

import android.os.Bundle;
import android.text.TextUtils;

public class FeedPublishRequestParam {
	private String name;
	private String description;
	private String url;
	private String imageUrl;
	private String caption;
	private String actionName;
	private String actionLink;
	private String message;

	public FeedPublishRequestParam(String name, String description, String url, String imageUrl,
			String caption, String actionName, String actionLink, String message) {
		this.name = name;
		this.description = description;
		this.url = url;
		this.imageUrl = imageUrl;
		this.caption = caption;
		this.actionName = actionName;
		this.actionLink = actionLink;
		this.message = message;
	}

	/**
	 * The parameters of the call: "method" feed.publishFeed and each non-empty field.
	 */
	public Bundle getParams() {
		Bundle params = new Bundle();
		params.putString("method", "feed.publishFeed");
		put(params, "name", name);
		put(params, "description", description);
		put(params, "url", url);
		put(params, "image", imageUrl);
		put(params, "caption", caption);
		put(params, "action_name", actionName);
		put(params, "action_link", actionLink);
		put(params, "message", message);
		return params;
	}

	private void put(Bundle params, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.putString(key, value);
		}
	}
}
