/*
 * Moves or animates a GoogleMap camera either to a point at a fixed zoom or to fit bounds, with
 * padding given in dp. When the map throws IllegalStateException, bounds zooming retries, first
 * after the map has loaded and then with zero padding, and rethrows the exception if that also
 * fails.
 */
package com.garmerex.maps.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {
	
	public static void zoomToBounds(Context context, GoogleMap map, LatLngBounds latLngBounds, int paddingDp, boolean animate) {
		zoomToBounds(context, map, latLngBounds, paddingDp, animate, false);
	}
	
	
	private static void zoomToBounds(final Context context, final GoogleMap map, final LatLngBounds latLngBounds, final int paddingDp, final boolean animate, boolean alreadyTried) {
		// If the camera update fails, retry once the map has loaded, then without padding.
		
		Log.d("3SC", "Zoom bounds: " + latLngBounds);
		if (latLngBounds == null) {
			Log.w("3SC", "Cannot zoom with no points on map!");
			return;
		}
		
		try {
			// Bounds that collapse to a single point, such as a lone marker, are shown at zoom 10
			// instead of being fitted.
			if (latLngBounds.southwest.equals(latLngBounds.northeast)) {
				zoomToLocation(map, latLngBounds.southwest, 10f, animate);
			} else {
				// The padding is converted from dp to pixels using the display density and then
				// truncated; for example, 16 dp at density 2.0 gives 32 pixels.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						paddingDp, context.getResources().getDisplayMetrics()));
				if (animate) map.animateCamera(cameraUpdate);
				else map.moveCamera(cameraUpdate);
			}
		}
		catch (IllegalStateException illegalStateException) {
			if (!alreadyTried) {
				// The callback replaces any map-loaded callback set earlier and clears itself
				// after its single retry.
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						zoomToBounds(context, map, latLngBounds, paddingDp, animate, true);
						map.setOnMapLoadedCallback(null);
					}
				});
			} else if (paddingDp > 0) {
				// This is reached only from the retry in the load callback, where alreadyTried is
				// true, so a second failure with positive padding tries once more with no padding.
				zoomToBounds(context, map, latLngBounds, 0, animate, true);
			} else {
				// A failure with zero padding after the retry passes the original exception on to
				// the caller.
				throw illegalStateException;
			}
		}
		
	}
	
	public static void zoomToLocation(GoogleMap map, LatLng location, float zoom, boolean animate) {
		if (location == null) return;
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoom);
		if (animate) map.animateCamera(cameraUpdate);
		else map.moveCamera(cameraUpdate);
	}
	
	public static void zoomToLocation(GoogleMap map, Location location, float zoom, boolean animate) {
		if (location == null) return;
		zoomToLocation(map, new LatLng(location.getLatitude(), location.getLongitude()), zoom, animate);
	}
	

}
