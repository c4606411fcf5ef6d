/*
 * Collects GeoJSON shapes into map bounds by converting each to its Google Maps options form
 * through GeoJsonMapUtils and passing it to the inherited include overloads. A caller adds shapes
 * and then calls the inherited build, as GeoJsonMapUtils.zoomToShape does.
 */
package com.garmerex.maps.util;

import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

public class GeoJsonMapBoundsBuilder extends MapBoundsBuilder {

	/**
	 * Types are tested in the order shown, and an object of any other type is skipped without
	 * effect.
	 */
	public void include(GeoJsonObject geoJsonObject) {
		if (geoJsonObject instanceof MultiPolygon) include((MultiPolygon) geoJsonObject);
		else if (geoJsonObject instanceof Polygon) include((Polygon) geoJsonObject);
		else if (geoJsonObject instanceof Circle) include((Circle) geoJsonObject);
		else if (geoJsonObject instanceof Point) include((Point) geoJsonObject);
	}

	public void include(Circle circle) {
		include(GeoJsonMapUtils.toGmsModel(circle));
	}

	public void include(Polygon polygon) {
		include(GeoJsonMapUtils.toGmsModel(polygon));
	}

	public void include(MultiPolygon multiPolygon) {
		for (PolygonOptions polygonOptions : GeoJsonMapUtils.toGmsModel(multiPolygon)) {
			include(polygonOptions);
		}
	}

	public void include(Point point) {
		include(GeoJsonMapUtils.toGmsModel(point));
	}

	public void include(LngLatAlt lngLatAlt) {
		include(GeoJsonMapUtils.toGmsModel(lngLatAlt));
	}

}
