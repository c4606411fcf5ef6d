/*
 * Holds a GeoJSON polygon's rings, with accessors for the exterior and interior rings. It tests
 * point containment by even-odd ray casting, treating longitude and latitude as flat coordinates.
 */
package com.garmerex.geojson;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Rings of positions: the first is the exterior ring, the rest are holes.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Polygon extends GeoJsonObject {
	private List<List<LngLatAlt>> coordinates = new ArrayList<>();

	public void setExteriorRing(List<LngLatAlt> ring) {
		// On an empty list the ring is appended, which keeps the exterior at index 0.
		if (coordinates.isEmpty()) {
			coordinates.add(ring);
		} else {
			coordinates.set(0, ring);
		}
	}

	public List<LngLatAlt> getExteriorRing() {
		return coordinates.isEmpty() ? new ArrayList<LngLatAlt>() : coordinates.get(0);
	}

	public void addInteriorRing(List<LngLatAlt> ring) {
		coordinates.add(ring);
	}

	public List<List<LngLatAlt>> getInteriorRings() {
		// Returns a new list, so adding to it leaves the polygon unchanged; use addInteriorRing
		// instead.
		return coordinates.size() < 2 ? new ArrayList<List<LngLatAlt>>() : new ArrayList<>(coordinates.subList(1, coordinates.size()));
	}

	/**
	 * True when the point lies inside the exterior ring and outside every hole.
	 */
	public boolean contains(Point point) {
		return contains(coordinates, point.getCoordinates());
	}

	/**
	 * Package-private so MultiPolygon can test the ring lists of each of its polygons.
	 */
	static boolean contains(List<List<LngLatAlt>> rings, LngLatAlt p) {
		if (rings == null || rings.isEmpty() || !inRing(rings.get(0), p)) return false;
		for (int i = 1; i < rings.size(); i++) {
			if (inRing(rings.get(i), p)) return false;
		}
		return true;
	}

	// Even-odd ray casting on longitude/latitude as plane coordinates.
	private static boolean inRing(List<LngLatAlt> ring, LngLatAlt p) {
		boolean inside = false;
		// j trails i by one and starts at the last point, so each edge, including the closing one,
		// is visited once.
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
			LngLatAlt a = ring.get(i), b = ring.get(j);
			// An edge counts only if it straddles the point's latitude, which also keeps the
			// denominator nonzero; the crossing longitude is then compared with the point's
			// longitude.
			if ((a.getLatitude() > p.getLatitude()) != (b.getLatitude() > p.getLatitude())
					&& p.getLongitude() < (b.getLongitude() - a.getLongitude()) * (p.getLatitude() - a.getLatitude()) / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
				inside = !inside;
			}
		}
		return inside;
	}
}
