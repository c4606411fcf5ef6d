// Stand-in for the Google Maps SDK's Polygon (play-services-maps): a polygon on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<Polygon> owner;
	private final PolygonOptions options;
	private boolean visible;

	public Polygon(List<Polygon> owner, PolygonOptions options) {
		this.owner = owner;
		this.options = options;
		visible = options.isVisible();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(options.getPoints());
	}

	public List<List<LatLng>> getHoles() {
		return options.getHoles();
	}

	/**
	 * Read live from the options, so edits made after adding show here, unlike the SDK's copy.
	 */
	public int getFillColor() {
		return options.getFillColor();
	}

	public int getStrokeColor() {
		return options.getStrokeColor();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		owner.remove(this);
	}
}
