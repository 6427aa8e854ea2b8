/* Stand-in for the RenRen Connect Android SDK (sign-in service): the answer of feed.publishFeed. */
package com.renren.api.connect.android.feed;

public class FeedPublishResponseBean {
	private long postId;

	public FeedPublishResponseBean(long postId) {
		this.postId = postId;
	}
}
