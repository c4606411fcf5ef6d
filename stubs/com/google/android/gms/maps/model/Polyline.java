// Stand-in for the Google Maps SDK's Polyline (play-services-maps): a line on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private final PolylineOptions options;

	public Polyline(List<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(options.getPoints());
	}

	public int getColor() {
		return options.getColor();
	}

	public void remove() {
		owner.remove(this);
	}
}
