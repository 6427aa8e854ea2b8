/*
 * Single callback, callBack, that takes no arguments and returns nothing.
 */
package com.sellelia.ehui.beans;

public interface WeiBoSSOCallBack {
	void callBack();
}
