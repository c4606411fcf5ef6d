package com.garmerex.maps.util;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

/**
 * Collects points and shapes into one bounds. Unlike LatLngBounds.Builder, it ignores nulls and
 * builds null when nothing was included.
 */
public class MapBoundsBuilder {

	private LatLngBounds.Builder builder;

	public void include(LatLng latLng) {
		if (latLng == null) return;
		// Created on the first include, which is how build() tells "nothing included" from an
		// empty result.
		if (builder == null) builder = LatLngBounds.builder();
		builder.include(latLng);
	}

	public void include(LatLngBounds bounds) {
		if (bounds == null) return;
		include(bounds.southwest);
		include(bounds.northeast);
	}

	public void include(MarkerOptions markerOptions) {
		if (markerOptions != null) include(markerOptions.getPosition());
	}

	public void include(PolygonOptions polygonOptions) {
		if (polygonOptions == null) return;
		// Holes lie inside the outline, so the outline alone gives the bounds.
		for (LatLng point : polygonOptions.getPoints()) include(point);
	}

	public void include(CircleOptions circleOptions) {
		if (circleOptions == null || circleOptions.getCenter() == null) return;
		// The points one radius north, east, south and west of the centre.
		for (int heading = 0; heading < 360; heading += 90) {
			// Offsets on the sphere at headings 0, 90, 180 and 270, with the radius in metres,
			// give the circle's north, east, south and west extremes.
			include(SphericalUtil.computeOffset(circleOptions.getCenter(), circleOptions.getRadius(), heading));
		}
	}

	public LatLngBounds build() {
		// LatLngBounds.Builder.build throws when no point was included, so null is returned
		// instead.
		return builder == null ? null : builder.build();
	}

	public void reset() {
		// After reset, build returns null until something is included again.
		builder = null;
	}

}
