// Stand-in for the Google Maps SDK's PolygonOptions (play-services-maps): outline, holes and colours of a polygon to add.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<>();
	private final List<List<LatLng>> holes = new ArrayList<>();
	private int fillColor, strokeColor = 0xff000000;
	private float strokeWidth = 10;
	private boolean visible = true;
	private float zIndex;

	public PolygonOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public PolygonOptions addHole(Iterable<LatLng> hole) {
		List<LatLng> list = new ArrayList<>();
		for (LatLng point : hole) list.add(point);
		holes.add(list);
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	/**
	 * Kept but never passed on, since Polygon has no stroke width or z-index, unlike the SDK's,
	 * which has getStrokeWidth and getZIndex.
	 */
	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public PolygonOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PolygonOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public float getZIndex() {
		return zIndex;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public List<List<LatLng>> getHoles() {
		return holes;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public boolean isVisible() {
		return visible;
	}
}
