package com.sellelia.ehui.views;

/**
 * Receives the old and new current-item indexes whenever the picker's selection changes.
 */
public interface OnPickerChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * 
     * @param origin the picker view {@link PickerView} whose value has changed
     * @param oldVal the old value of current item
     * @param newVal the new value of current item
     */
	  void onChanged(PickerView origin, int oldVal, int newVal);
}
