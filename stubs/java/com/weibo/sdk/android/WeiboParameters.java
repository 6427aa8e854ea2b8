/* Stand-in for the Sina Weibo Android SDK (sign-in service): the parameters of one request, in the
 * order they were added. */
package com.weibo.sdk.android;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public WeiboParameters() {
	}

	/**
	 * Adds the pair; a key added again replaces its value.
	 */
	public void add(String key, String value) {
		int i = keys.indexOf(key);
		if (i >= 0) {
			values.set(i, value);
		} else {
			keys.add(key);
			values.add(value);
		}
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	/**
	 * @return the value of the key, or null when it was not added
	 */
	public String getValue(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}
}
