/*
 * Holds a list of Address results and renders every row through a single LocationResultDelegate
 * registered with DelegateAdapter.
 */
package com.garmerex.arc.controller.adapter;

import android.content.Context;
import android.location.Address;
import android.util.SparseArray;

import com.garmerex.arc.view.delegate.AdapterDelegate;
import com.garmerex.arc.view.delegate.LocationResultDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link android.widget.BaseAdapter} for displaying and managing
 * {@link Address}s to find.
 *
 */
public class LocationResultsAdapter extends DelegateAdapter<Address> {

    public static final int TYPE_NORMAL = TYPE_DEFAULT;

    private List<Address> items = new ArrayList<>();

    public LocationResultsAdapter(Context context) {
        super(context);
    }

    public List<Address> getItems() {
        return items;
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void getViewTypes(SparseArray<AdapterDelegate> viewTypes) {
        // This runs from DelegateAdapter's constructor before this class's field initialisers, so
        // it must not touch items. Key 0 matches BaseAdapter's default view type, so every
        // position goes to this delegate.
        viewTypes.append(LocationResultsAdapter.TYPE_NORMAL, new LocationResultDelegate(this));
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public Address getItem(int position) {
        return items.get(position);
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // Ids come from the Address's hashCode, widened to long.
        return getItem(position).hashCode();
    }

    /**
     * results must be non-null, and the previous items are discarded first.
     */
    public void setItems(Collection<Address> results) {
        items.clear();
        items.addAll(results);
    }

    public void clear() {
        items.clear();
    }
}
