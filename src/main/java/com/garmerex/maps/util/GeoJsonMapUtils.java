/*
 * Converts GeoJSON shapes into Google Maps option objects and draws them on a GoogleMap or moves
 * the camera to them. The toGmsModel overloads build CircleOptions, MarkerOptions or
 * PolygonOptions from latitude and longitude. The add methods style those options and add them to
 * the map, and addToMap picks the add method by runtime type. A multipolygon is first split into
 * single polygons by getPolygons. zoomToShape gathers a shape's extent in a
 * GeoJsonMapBoundsBuilder and passes it to MapUtils.
 */
package com.garmerex.maps.util;

import android.content.Context;
import android.graphics.Color;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonMapUtils {
	
	/**
	 * The fill uses the boundary color at alpha 30 of 255, so the area stays see-through, while
	 * the stroke, 4 pixels wide, keeps the given color.
	 */
	public static Circle addCircleToMap(GoogleMap map, com.garmerex.geojson.Circle circle, int boundaryColor) {
		CircleOptions circleOptions = toGmsModel(circle);
		circleOptions.fillColor(getTranslucentColorOf(boundaryColor));
		circleOptions.strokeColor(boundaryColor);
		circleOptions.strokeWidth(4);
		return map.addCircle(circleOptions);
	}

	/**
	 * Returns one drawn polygon for each member of the multipolygon, in the same order, and an
	 * empty multipolygon yields an empty list.
	 */
	public static List<Polygon> addMultiPolygonToMap(GoogleMap map, MultiPolygon multiPolygon, int color) {
		List<Polygon> polygons = new ArrayList<Polygon>();
		com.garmerex.geojson.Polygon[] geoJsonPolygons = getPolygons(multiPolygon);
		
		for (com.garmerex.geojson.Polygon geoJsonPolygon : geoJsonPolygons) {
			polygons.add(addPolygonToMap(map, geoJsonPolygon, color));
		}
		
		return polygons;
	}

	/**
	 * color is a hue in degrees for the default marker icon, which addToMap derives from an ARGB
	 * color.
	 */
	public static Marker addPointToMap(GoogleMap map, Point point, float color) {
		MarkerOptions geoPointOptions = toGmsModel(point);
		geoPointOptions.icon(BitmapDescriptorFactory.defaultMarker(color));
		return map.addMarker(geoPointOptions);
	}

	/**
	 * Uses the same translucent fill as circles but a thinner 2-pixel stroke.
	 */
	public static Polygon addPolygonToMap(GoogleMap map, com.garmerex.geojson.Polygon polygon, int color) {
		PolygonOptions polyOps = toGmsModel(polygon);
		polyOps.fillColor(getTranslucentColorOf(color));
		polyOps.strokeColor(color);
		polyOps.strokeWidth(2);
		return map.addPolygon(polyOps);
	}

	
	/**
	 * Returns a List of Polygon, a Polygon, a Circle or a Marker depending on the shape, or null
	 * for any other GeoJSON type, so callers must check the result before casting it.
	 */
	public static Object addToMap(GoogleMap map, GeoJsonObject geoJsonObject, int color) {
		if (geoJsonObject instanceof MultiPolygon) {
			return GeoJsonMapUtils.addMultiPolygonToMap(map, (MultiPolygon) geoJsonObject, color);
		} else if (geoJsonObject instanceof com.garmerex.geojson.Polygon) {
			return GeoJsonMapUtils.addPolygonToMap(map, (com.garmerex.geojson.Polygon) geoJsonObject, color);
		} else if (geoJsonObject instanceof com.garmerex.geojson.Circle) {
			return GeoJsonMapUtils.addCircleToMap(map, (com.garmerex.geojson.Circle) geoJsonObject, color);
		} else if (geoJsonObject instanceof Point) {
			// Default markers are tinted by hue only
			float[] hsv = new float[3];
			// For example, pure red 0xFFFF0000 gives hue 0 and pure blue 0xFF0000FF gives hue 240,
			// while saturation and value are dropped.
			Color.colorToHSV(color, hsv);
			return GeoJsonMapUtils.addPointToMap(map, (Point) geoJsonObject, hsv[0]);
		} else {
			return null;
		}
	}
	
	/**
	 * Rebuilds each multipolygon member as a Polygon, following GeoJSON ring order: the member's
	 * first ring becomes the exterior ring and every later ring an interior ring. A member with no
	 * rings gets a new Polygon with no ring set.
	 */
	private static com.garmerex.geojson.Polygon[] getPolygons(MultiPolygon multiPolygon) {
		final int numPolygons = multiPolygon.getCoordinates().size();
		com.garmerex.geojson.Polygon[] polygons = new com.garmerex.geojson.Polygon[numPolygons];
		for (int i = 0; i < numPolygons; i++) {
			polygons[i] = new com.garmerex.geojson.Polygon();
			for (int j = 0; j < multiPolygon.getCoordinates().get(i).size(); j++) {
				if (j == 0) {
					polygons[i].setExteriorRing(multiPolygon.getCoordinates().get(i).get(j));
				} else {
					polygons[i].addInteriorRing(multiPolygon.getCoordinates().get(i).get(j));
				}
			}
		}
		return polygons;
	}
	
	private static int getTranslucentColorOf(int color) {
		// Keeps the RGB channels and forces alpha to 30, about 12 percent opacity; for example,
		// 0xFFFF0000 becomes 0x1EFF0000.
		return Color.argb(30, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	public static CircleOptions toGmsModel(com.garmerex.geojson.Circle circle) {
		CircleOptions circleOptions = new CircleOptions();
		// LatLng takes latitude first, the reverse of GeoJSON coordinate order, and the altitude
		// is dropped.
		circleOptions.center(new LatLng(circle.getCoordinates().getLatitude(), circle.getCoordinates().getLongitude()));
		// CircleOptions reads the radius in meters.
		circleOptions.radius(circle.getRadius());
		return circleOptions;
	}
	
	public static MarkerOptions toGmsModel(LngLatAlt lngLatAlt) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(lngLatAlt.getLatitude(), lngLatAlt.getLongitude()));
		return markerOptions;
	}
	
	public static MarkerOptions toGmsModel(Point point) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(point.getCoordinates().getLatitude(), point.getCoordinates().getLongitude()));
		return markerOptions;
	}
	
	public static PolygonOptions toGmsModel(com.garmerex.geojson.Polygon polygon) {
		PolygonOptions polyOps = new PolygonOptions();
		// The exterior ring vertices become the outline in their stored order, with no closing
		// point added or removed.
		for (LngLatAlt lngLatAlt : polygon.getExteriorRing()) {
			polyOps.add(new LatLng(lngLatAlt.getLatitude(), lngLatAlt.getLongitude()));
		}
		for (List<LngLatAlt> interiorRing : polygon.getInteriorRings()) {
			List<LatLng> interiorLatLngList = new ArrayList<LatLng>(interiorRing.size());
			for (LngLatAlt lngLatAlt : interiorRing) {
				interiorLatLngList.add(new LatLng(lngLatAlt.getLatitude(), lngLatAlt.getLongitude()));
			}
			// Each interior ring becomes one hole cut out of the outline.
			polyOps.addHole(interiorLatLngList);
		}
		return polyOps;
	}
	
	/**
	 * Fills the array by index from getPolygons, whose length equals the member count read here,
	 * so both arrays line up.
	 */
	public static PolygonOptions[] toGmsModel(MultiPolygon multiPolygon) {
		final int numPolygons = multiPolygon.getCoordinates().size();
		PolygonOptions[] polygons = new PolygonOptions[numPolygons];
		
		com.garmerex.geojson.Polygon[] geoJsonPolygons = getPolygons(multiPolygon);
		
		for (int i = 0; i < numPolygons; i++) {
			polygons[i] = toGmsModel(geoJsonPolygons[i]);
		}
		
		return polygons;
	}
	
	public static void zoomToLocation(GoogleMap map, Point location, float zoom, boolean animate) {
		// A null location leaves the camera unchanged.
		if (location == null) return;
		MapUtils.zoomToLocation(map, new LatLng(location.getCoordinates().getLatitude(), location.getCoordinates().getLongitude()), zoom, animate);
	}
	
	public static void zoomToLocation(GoogleMap map, LngLatAlt location, float zoom, boolean animate) {
		if (location == null) return;
		MapUtils.zoomToLocation(map, new LatLng(location.getLatitude(), location.getLongitude()), zoom, animate);
	}
	
	public static void zoomToShape(Context context, GoogleMap map, GeoJsonObject shape, int paddingDp, boolean animate) {
		// A null shape leaves the camera unchanged, and if build returns null,
		// MapUtils.zoomToBounds logs a warning and does nothing.
		if (shape == null) return;
		GeoJsonMapBoundsBuilder boundsBuilder = new GeoJsonMapBoundsBuilder();
		boundsBuilder.include(shape);
		MapUtils.zoomToBounds(context, map, boundsBuilder.build(), paddingDp, animate);
	}

}
