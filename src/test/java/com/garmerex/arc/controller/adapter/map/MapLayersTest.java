package com.garmerex.arc.controller.adapter.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.util.mapoverlays.overlays.CloudMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.HurricaneTrackerOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.RadarMapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The map layers' data from the replacement server, fetched and drawn as the map tab does. */
@RunWith(ReplacementServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLayersTest {
	private static final Application app = RuntimeEnvironment.getApplication();

	/** Fetches the layer's data as the map tab does; true when it reports an update, false when it reports a failure. */
	public static boolean fetch(MapOverlayAdapter layer) {
		// Null means neither callback has run yet.
		Boolean[] updated = {null};
		layer.getData(app, new MapOverlayAdapter.OnDataUpdateListener() {
			@Override public void onUpdate(MapOverlayAdapter adapter) { updated[0] = true; }
			@Override public void onFailed(MapOverlayAdapter adapter) { updated[0] = false; }
		});
		assertTrue(AlertsFragmentTest.until(() -> updated[0] != null));
		return updated[0];
	}

	/**
	 * Looks for the layer on the map tab by its class or its direct superclass, fetches its data,
	 * then draws it on a fresh map.
	 */
	private static GoogleMap draw(Class<? extends MapOverlayAdapter> type) {
		for (MapOverlayAdapter layer : AppConfiguration.getInstance().getMapOverlayManager().getMutuallyExclusiveOverlays()) {
			if (layer.getClass() == type || layer.getClass().getSuperclass() == type) {
				assertTrue(fetch(layer));
				GoogleMap map = new GoogleMap();
				layer.populateMap(app, map);
				return map;
			}
		}
		throw new AssertionError(type + " is not on the map tab");
	}

	@Test
	public void eachLayerDrawsItsServerDataAndAServerErrorIsReported() {
		// earthquakes: a marker each, orange where a shakemap exists, with the time ago
		GoogleMap map = draw(GlobalEarthquakeOverlayAdapter.class);
		List<Marker> quakes = map.getMarkers();
		assertEquals(3, quakes.size());
		assertEquals("M 5.4 - 9 km NE of Pasadena, CA", quakes.get(0).getTitle());
		assertEquals("Happened 6 hours ago", quakes.get(0).getSnippet());
		// The hue must match exactly, with a delta of 0.
		assertEquals(BitmapDescriptorFactory.HUE_ORANGE, quakes.get(0).getIcon().hue, 0);
		// This earthquake has no shakemap, so it keeps the default icon.
		assertNull(quakes.get(1).getIcon());
		// a new earthquake layer while that answer is still fresh draws the same answer
		GlobalEarthquakeOverlayAdapter again = new GlobalEarthquakeOverlayAdapter();
		assertTrue(fetch(again));
		map = new GoogleMap();
		again.populateMap(app, map);
		assertEquals(3, map.getMarkers().size());

		// the shakemap tarball of an earthquake alert, drawn as its intensity areas
		NotificationAlert alert = new NotificationAlert();
		alert.setId("usgs-eq-0005");
		Intent intent = new Intent(app, AlertDetailsActivity.class).putExtra("alert", alert).putExtra("notification_extra", true);
		AlertDetailsActivity details = Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
		GoogleMap alertMap = ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
		// The areas are drawn only after the tarball has been fetched, so the test waits until all
		// three are there.
		assertTrue(AlertsFragmentTest.until(() -> alertMap.getPolygons().size() == 3));
		List<Polygon> areas = alertMap.getPolygons();
		assertEquals(0xBE7AFF93, areas.get(0).getFillColor());
		assertEquals(0xCCFF9100, areas.get(2).getFillColor());
		assertEquals(5, areas.get(2).getPoints().size());

		// the hurricane: its cone, past and forecast markers, and a forecast marker's info window
		HurricaneTrackerOverlayAdapter tracker = (HurricaneTrackerOverlayAdapter) AppConfiguration.getInstance().getMapOverlayManager().getMutuallyExclusiveOverlays().get(0);
		map = draw(HurricaneTrackerOverlayAdapter.class);
		assertEquals(1, map.getPolygons().size());
		assertEquals(8, map.getPolygons().get(0).getPoints().size());
		assertEquals(5, map.getMarkers().size());
		// Marker 3 is a forecast marker, as the description checked below shows.
		View window = tracker.getInfoWindow(app, tracker.getObjectForMarker(map.getMarkers().get(3)));
		assertEquals("Alma - Category 3", ((TextView) window.findViewById(com.garmerex.util.mapoverlays.R.id.title)).getText().toString());
		assertEquals("112mph", ((TextView) window.findViewById(com.garmerex.util.mapoverlays.R.id.mph)).getText().toString());
		assertTrue(((TextView) window.findViewById(com.garmerex.util.mapoverlays.R.id.description)).getText().toString().startsWith("Forecast "));

		// weather tiles come from the layer's current series: radar's area is drawn where it lies, and a forecast layer's tile loads
		Tile tile = draw(RadarMapOverlayAdapter.class).getTileOverlays().get(0).getTileProvider().getTile(8, 13, 5);
		Bitmap radar = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
		// This pixel lies inside the radar area; pixel (10, 10) lies outside it and is fully
		// transparent.
		int rain = radar.getPixel(216, 165);
		assertTrue(Color.alpha(rain) > 0 && Color.green(rain) > 0xC0 && Color.red(rain) < 0x40);
		assertEquals(0, Color.alpha(radar.getPixel(10, 10)));
		// A tile from the forecast layer is 256 px wide.
		assertEquals(256, draw(CloudMapOverlayAdapter.class).getTileOverlays().get(0).getTileProvider().getTile(8, 13, 5).width);
		// a layer drawn before its series loaded: the server has no tile for it, and there is none
		map = new GoogleMap();
		// This adapter was never fetched, so it has no current series to ask tiles for.
		new RadarMapOverlayAdapter().populateMap(app, map);
		assertEquals(TileProvider.NO_TILE, map.getTileOverlays().get(0).getTileProvider().getTile(8, 13, 5));

		// a server error: the earthquake layer reports the failure and says so
		GlobalEarthquakeOverlayAdapter.expires = 0;
		// API_URL is static. The added path has no data on the server, which makes it answer with
		// an error.
		GlobalEarthquakeOverlayAdapter.API_URL += "none/";
		assertFalse(fetch(new GlobalEarthquakeOverlayAdapter()));
		assertEquals("Earthquakes could not be loaded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingShakemapIsReportedAsFailedAndLeavesTheLayerEmpty() {
		ShakeMapOverlayAdapter shakemap = new ShakeMapOverlayAdapter();
		shakemap.setShakemapId("none");
		// The id "none" has no shakemap on the server, so the fetch ends in onFailed.
		assertFalse(fetch(shakemap));
		assertTrue(shakemap.isEmpty());
		// The fetching flag is cleared after the failure as well.
		assertFalse(shakemap.isFetching());
	}
}
