package com.sellelia.ehui.views;

/**
 * Bracketing callbacks: started fires before a scroll, finished after it settles.
 */
public interface OnPickerScrollListener {

    /**
     * Callback method to be invoked when scrolling started
     * 
     * @param origin the picker view {@link PickerView} which is scrolling
     */
    void onScrollingStarted(PickerView origin);

    /**
     * Callback method to be invoked when scrolling finished
     * 
     * @param origin the picker view {@link PickerView} which is scrolling
     */
    void onScrollingFinished(PickerView origin);
}
