package com.garmerex.geojson;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The alerts server's extension of GeoJSON: {"type":"Circle","coordinates":[lng,lat],"radius":metres}.
 * A point with a radius: its centre is the point's coordinates.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class Circle extends Point {
	/**
	 * In metres.
	 */
	private double radius;

	/**
	 * Longitude first, in GeoJSON order. Radius is in metres, and the centre has no altitude.
	 */
	public Circle(double longitude, double latitude, double radius) {
		super(new LngLatAlt(longitude, latitude));
		this.radius = radius;
	}
}
