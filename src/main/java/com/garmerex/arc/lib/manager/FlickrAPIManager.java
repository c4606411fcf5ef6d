package com.garmerex.arc.lib.manager;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.image.FlickrImage;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Where to look for a place's Flickr photo, and which photo searches found nothing (those places
 * show their map instead).
 */
public class FlickrAPIManager {
	private static final FlickrAPIManager instance = new FlickrAPIManager();

	/**
	 * Entries are never removed, so a URI marked for the map stays so for the life of the process.
	 */
	private final Set<String> uris = Collections.synchronizedSet(new HashSet<String>());

	public static FlickrAPIManager getInstance() {
		return instance;
	}

	/**
	 * The centre of a point or circle, the average of a polygon's corners, or the middle of the
	 * bounds for other shapes that have bounds; null when there is none.
	 */
	public static LatLng getLocationForSearch(GeoJsonObject region) {
		if (region instanceof Point && ((Point) region).getCoordinates() != null) {
			LngLatAlt c = ((Point) region).getCoordinates();
			return new LatLng(c.getLatitude(), c.getLongitude());
		}
		if (region instanceof Polygon) {
			List<LngLatAlt> ring = ((Polygon) region).getExteriorRing();
			if (ring.isEmpty()) return null;
			// A closed ring repeats its first point last; that point counts once
			int n = ring.size() > 1 && ring.get(0).equals(ring.get(ring.size() - 1)) ? ring.size() - 1 : ring.size();
			double lat = 0, lng = 0;
			for (LngLatAlt p : ring.subList(0, n)) {
				lat += p.getLatitude();
				lng += p.getLongitude();
			}
			// Ring (0,0),(0,2),(2,2),(2,0),(0,0): n is 4 and the centre is (1,1).
			return new LatLng(lat / n, lng / n);
		}
		double[] box = region == null ? null : region.getBbox();
		if (box != null && box.length >= 4) {
			// Bbox order is west, south, east, north; [10,40,20,50] gives latitude 45, longitude
			// 15.
			return new LatLng((box[1] + box[3]) / 2, (box[0] + box[2]) / 2);
		}
		return null;
	}

	/**
	 * The image loader URI of the Flickr photo search near the point; null for no point.
	 */
	public static String getUriForLoader(LatLng location) {
		return location == null ? null : new FlickrImage(location.latitude, location.longitude).getUri();
	}

	/**
	 * True when there is nothing to search (null) or a search of the URI found no photo.
	 */
	public boolean isUriForMap(String uri) {
		// A null URI always counts as map, so places with no search point show their map.
		return uri == null || uris.contains(uri);
	}

	public void setUriForMap(String uri) {
		uris.add(uri);
	}
}
