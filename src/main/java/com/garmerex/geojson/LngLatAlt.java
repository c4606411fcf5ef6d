package com.garmerex.geojson;

import java.io.Serializable;

import lombok.Data;

/**
 * A position, written in JSON as [lng, lat] or [lng, lat, alt].
 */
@Data
public class LngLatAlt implements Serializable {
	private double longitude;
	private double latitude;
	/**
	 * NaN when the position has no altitude.
	 */
	private double altitude = Double.NaN;

	/**
	 * Same order as the JSON array. Altitude stays NaN, so the writer emits only two numbers.
	 */
	public LngLatAlt(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public LngLatAlt(double longitude, double latitude, double altitude) {
		this(longitude, latitude);
		this.altitude = altitude;
	}
}
