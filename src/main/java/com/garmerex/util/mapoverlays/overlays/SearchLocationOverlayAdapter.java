/*
 * Shows one yellow marker for a geocoded search result, titled with the query text. Callers set
 * the Address and the query before populateMap runs. With no Address it draws nothing and returns
 * null; otherwise it returns bounds built around the single marker point. getData reports success
 * at once because the setters supply the data and nothing is loaded.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.location.Address;
import android.view.View;

import com.garmerex.maps.util.MapBoundsBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SearchLocationOverlayAdapter implements MapOverlayAdapter {
	/**
	 * Geocoded result to mark; null until setLocation is called, and while null populateMap does
	 * nothing.
	 */
	private Address location;
	private String query;
	
	@Override
	public String getOverlayName() {
		return "Search location";
	}

	@Override
	public LatLngBounds populateMap(Context context, GoogleMap map) {
		if (location == null) {
			return null;
		}

		// add the map marker
		LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
		map.addMarker(new MarkerOptions().position(pos).title(query).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));

		// return the bounds to fit the marker
		MapBoundsBuilder builder = new MapBoundsBuilder();
		// The bounds include only this one point.
		builder.include(pos);
		return builder.build();
	}

	@Override
	public void getData(Context context, OnDataUpdateListener listener) {
		listener.onUpdate(this);
	}

	public Address getLocation() {
		return location;
	}
	
	public void setLocation(Address location) {
		this.location = location;
	}

	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public View getInfoWindow(Context context, Object o) {
		return null;
	}

	@Override
	public Object getObjectForMarker(Marker m) {
		return null;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even while no location is set; only populateMap checks for a missing
		// Address.
		return false;
	}
}
