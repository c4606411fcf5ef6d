/*
 * Base class for objects that build list rows for models of type T on behalf of a BaseAdapter. It
 * holds the owning adapter, which setAdapter can replace.
 */
package com.garmerex.arc.view.delegate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AdapterDelegate<T> {
	private BaseAdapter adapter;

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public AdapterDelegate(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public abstract View getView(T model, int position, View convertView, ViewGroup parent);
}
