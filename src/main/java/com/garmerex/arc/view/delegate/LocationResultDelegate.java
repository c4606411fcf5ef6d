package com.garmerex.arc.view.delegate;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.view.holder.LocationResultHolder;

/**
 * Builds a list row for an Address from the location_result_item layout, reusing recycled rows
 * through a LocationResultHolder kept in the view's tag.
 */
public class LocationResultDelegate extends AdapterDelegate<Address> {

	public LocationResultDelegate(BaseAdapter adapter) {
		super(adapter);
	}

	@Override
	public View getView(Address address, int position, View convertView, ViewGroup parent) {
		LocationResultHolder holder;

		if(convertView == null) {
			// attachToRoot is false because the list adds the returned row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_result_item, parent, false);
			holder = new LocationResultHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Assumes recycled rows were made by this delegate; any other tag type throws
			// ClassCastException.
			holder = (LocationResultHolder) convertView.getTag();
		}

		// Runs for new and recycled rows alike, so a reused row shows this address.
		holder.populate(address);

		return convertView;
	}
}
