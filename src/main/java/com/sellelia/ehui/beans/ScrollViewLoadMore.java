/*
 * Single callback, loadMoreData, that takes no arguments and returns nothing.
 */
package com.sellelia.ehui.beans;

public interface ScrollViewLoadMore {
	void loadMoreData();
}
