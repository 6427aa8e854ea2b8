/*
 * Adapts an array to PickerAdapter, giving each item's toString. The maximum length is fixed at
 * construction and defaults to -1, which the interface reads as no limit.
 */
package com.sellelia.ehui.views;

public class ArrayPickerAdapter<T> implements PickerAdapter {

    public static final int DEFAULT_LENGTH = -1;

    private T[] items;

    private int length;

    public ArrayPickerAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayPickerAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        // Indexes outside the array give null rather than throwing.
        return index >= 0 && index < items.length ? items[index].toString() : null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
