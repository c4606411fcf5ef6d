package com.garmerex.arc.controller.adapter;

/**
 * Simple {@link android.view.View.OnClickListener} for an item in an adapter.
 *
 */
public interface OnItemClickListener<T> {
    /**
     * Gets the position together with the item, so handlers need no lookup.
     */
    void onItemClicked(int position, T item);
}
