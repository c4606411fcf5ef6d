/*
 * Draws no markers of its own but turns on the map's built-in my-location layer when the app holds
 * either location permission. It has nothing to fetch, so getData reports success at once, and it
 * offers no info windows or marker objects.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public class CurrentLocationMapOverlayAdapter implements MapOverlayAdapter {
	@Override
	public LatLngBounds populateMap(Context context, GoogleMap map) {
		boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

		// The dot is enabled when fine or coarse permission is granted.
		if (hasFineLocationPermission || hasCoarseLocationPermission) {
			// Skipped without either permission, since enabling the layer without one throws a
			// SecurityException.
			map.setMyLocationEnabled(true);
		}
		// The device position isn't known here, so no bounds are offered.
		return null;
	}

	@Override
	public void getData(Context context, OnDataUpdateListener listener) {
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
	public String getOverlayName() {
		return "Current location";
	}

	@Override
	public boolean isEmpty() {
		// Reports data present whether or not a permission was granted.
		return false;
	}
}
