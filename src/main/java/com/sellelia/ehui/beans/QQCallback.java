/*
 * Single callback, callbackMehthod, that takes no arguments and returns nothing.
 */
package com.sellelia.ehui.beans;

public interface QQCallback {
	public void callbackMehthod();
}
