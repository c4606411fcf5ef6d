package com.garmerex.arc.controller.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmerex.arc.view.delegate.AdapterDelegate;

/**
 * {@link DelegateAdapter} is a simple {@link BaseAdapter} which forwards view
 * binding and view creation to {@link AdapterDelegate}s for handling.
 *
 * Specialised by typed for easier usage.
 *
 */
public abstract class DelegateAdapter<T> extends BaseAdapter {

    /**
     * Subclasses key their delegates by these values. getItemViewType is not overridden, so
     * BaseAdapter returns 0 and only this key is looked up.
     */
    protected static final int TYPE_DEFAULT = 0x0;

    private Context context;

    private SparseArray<AdapterDelegate> viewTypes = new SparseArray<>(2);

    public Context getContext() {
        return context;
    }

    public DelegateAdapter(Context context) {
        this.context = context;
        // This calls an abstract method from the constructor, so subclass fields are still unset
        // while it runs and must not be used in getViewTypes.
        getViewTypes(viewTypes);
    }

    public SparseArray<AdapterDelegate> getViewTypes() {
        return viewTypes;
    }

    /**
     * Return the {@link AdapterDelegate}s that will handle each view type through an object.
     */
    public abstract void getViewTypes(SparseArray<AdapterDelegate> viewTypes);


    /**
     *
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        // BaseAdapter requires view types to fall in 0 to count-1, so the keys should be dense
        // from 0.
        return viewTypes.size();
    }

    /**
     *
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        T item = (T) getItem(position);
        // A type with no registered delegate gives null and fails on the next line.
        AdapterDelegate delegate = viewTypes.get(viewType);

        return delegate.getView(item, position, view, viewGroup);
    }
}
