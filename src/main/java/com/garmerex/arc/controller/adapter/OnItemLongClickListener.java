package com.garmerex.arc.controller.adapter;

/**
 * Simple {@link android.view.View.OnLongClickListener} for an item in an adapter.
 *
 */
public interface OnItemLongClickListener<T> {
    /**
     * Gets the position together with the item, so handlers need no lookup.
     */
    void onItemLongClicked(int position, T item);
}
