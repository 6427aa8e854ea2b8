/*
 * Callback that loads data for the given proID and cityID pair.
 */
package com.sellelia.ehui.beans;

public interface PickerMethod {
	void loadData(int proID,int cityID);
}
