package com.garmerex.geojson;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The alerts server's extension of GeoJSON: {"type":"Circle","coordinates":[lng,lat],"radius":metres}.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class Circle extends GeoJsonObject {
	private LngLatAlt coordinates;
	/**
	 * In metres.
	 */
	private double radius;

	public Circle(double longitude, double latitude, double radius) {
		this.coordinates = new LngLatAlt(longitude, latitude);
		this.radius = radius;
	}
}
