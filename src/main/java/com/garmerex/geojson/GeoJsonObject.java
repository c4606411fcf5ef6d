package com.garmerex.geojson;

import java.io.Serializable;

import lombok.Data;

/**
 * Base of every GeoJSON shape; the "type" member is written and read by {@link GeoJson}.
 */
@Data
public abstract class GeoJsonObject implements Serializable {
	/**
	 * Standard GeoJSON order: [minLng, minLat, maxLng, maxLat]. Null when the JSON has none.
	 */
	protected double[] bbox;
}
