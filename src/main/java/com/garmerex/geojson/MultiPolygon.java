/*
 * A GeoJSON multipolygon: a list of polygons, each a list of rings. It tests containment polygon
 * by polygon and computes a bounding box on demand when the JSON had none.
 */
package com.garmerex.geojson;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MultiPolygon extends GeoJsonObject {
	private List<List<List<LngLatAlt>>> coordinates = new ArrayList<>();

	public boolean contains(Point point) {
		for (List<List<LngLatAlt>> polygon : coordinates) {
			if (Polygon.contains(polygon, point.getCoordinates())) return true;
		}
		return false;
	}

	/**
	 * The bbox from the JSON, or else the one worked out from the coordinates.
	 */
	@Override
	public double[] getBbox() {
		// With no polygons, the stored bbox is returned, possibly null, instead of the sentinel
		// box.
		if (bbox != null || coordinates.isEmpty()) return bbox;
		// Starts at the extremes so the first point sets every side; for example, points (1,2) and
		// (3,-4) give [1,-4,3,2].
		double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		for (List<List<LngLatAlt>> polygon : coordinates) {
			for (List<LngLatAlt> ring : polygon) {
				for (LngLatAlt p : ring) {
					box[0] = Math.min(box[0], p.getLongitude());
					box[1] = Math.min(box[1], p.getLatitude());
					box[2] = Math.max(box[2], p.getLongitude());
					box[3] = Math.max(box[3], p.getLatitude());
				}
			}
		}
		return box;
	}
}
