/*
 * Placeholder overlay that draws nothing, returns no bounds, info windows or marker objects, and
 * reports success from getData straight away; isEmpty still returns false.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public class EmptyMapOverlayAdapter implements MapOverlayAdapter {
	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_NONE";
	}

	@Override
	public LatLngBounds populateMap(Context context, GoogleMap map) {
		return null;
	}

	@Override
	public void getData(Context context, OnDataUpdateListener listener) {
		// Calls back synchronously, before getData returns.
		listener.onUpdate(this);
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
		return false;
	}
}
