/* Stand-in for the old Sina Weibo SDK that the app carries repackaged as com.ellatro.sina
 * (sign-in service): the parameters of one request, in the order they were added. */
package com.ellatro.sina;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	int size() {
		return keys.size();
	}

	String getKey(int location) {
		return keys.get(location);
	}

	String getValue(int location) {
		return values.get(location);
	}
}
