/*
 * A GeoJSON point holding a single position; Circle extends it by adding a radius.
 */
package com.garmerex.geojson;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class Point extends GeoJsonObject {
	private LngLatAlt coordinates;

	public Point(LngLatAlt coordinates) {
		this.coordinates = coordinates;
	}
}
