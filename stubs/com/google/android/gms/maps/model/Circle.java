// Stand-in for the Google Maps SDK's Circle (play-services-maps): a circle on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> owner;
	private final LatLng center;
	private double radius;
	private final int fillColor, strokeColor;

	/**
	 * Copies no stroke width from the options, unlike the SDK's Circle, which offers
	 * getStrokeWidth.
	 */
	public Circle(List<Circle> owner, CircleOptions options) {
		this.owner = owner;
		center = options.getCenter();
		radius = options.getRadius();
		fillColor = options.getFillColor();
		strokeColor = options.getStrokeColor();
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void remove() {
		owner.remove(this);
	}
}
