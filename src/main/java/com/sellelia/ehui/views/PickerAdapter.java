package com.sellelia.ehui.views;

/**
 * Supplies the picker's item strings and count, plus an optional length limit for displayed items.
 */
public interface PickerAdapter {

    // item
    /**
     * Gets the string value of an item
     * 
     * @param item item index
     * @return the string value of specified item
     */
    public String getItem(int item);

    /**
     * Gets count of items
     * 
     * @return count of items
     */
    public int getItemsCount();

    // length
    /**
     * Gets maximum length of items
     * 
     * @return -1 if no limitation
     */
    public int getMaximumLength();
}
