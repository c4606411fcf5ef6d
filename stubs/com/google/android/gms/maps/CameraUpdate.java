// Stand-in for the Google Maps SDK's CameraUpdate (play-services-maps): a target and zoom, or bounds to fit.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply() {
		if (bounds == null) return new CameraPosition(target, zoom);
		// The zoom at which the bounds' larger span fills about one 256px world tile.
		double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 2 * (bounds.northeast.latitude - bounds.southwest.latitude));
		// Padding and view size are ignored, unlike the SDK's fit.
		float fit = span <= 0 ? 21f : (float) Math.max(2, Math.min(21, Math.log(360 / span) / Math.log(2)));
		return new CameraPosition(bounds.getCenter(), fit);
	}
}
