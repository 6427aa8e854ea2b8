/*
 * Callback contract with a single method, autoRefresh, which takes no arguments and returns
 * nothing.
 */
package com.sellelia.ehui.beans;

public interface AutoRefresh {
	void autoRefresh();
}
