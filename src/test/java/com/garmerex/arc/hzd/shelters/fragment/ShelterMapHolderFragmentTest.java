/*
 * Exercises the map tab of the main screen: it opens the tab, waits until every layer has loaded,
 * then reads back the markers, polygons, tile overlays, fitted bounds and listeners of the map in
 * the tab's child map fragment. The tests share one controller field, set by openMapTab or
 * directly, which loaded, snackbar, open and choose all read, so the main screen must be built
 * first. Layers come from the signed-up user's places, the shelter feed and the one overlay picked
 * in the settings screen. The tests check what each layer draws, that refreshing, adding a place
 * or switching layers draws each item once, and that one failing layer leaves the others drawn.
 */
package com.garmerex.arc.hzd.shelters.fragment;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.signUpWithPlaces;
import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.hzd.CustomStormActivity;
import com.garmerex.arc.hzd.MainActivity;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.arc.hzd.shelters.ShelterMapSettingsActivity;
import com.garmerex.arc.hzd.shelters.SheltersDetailActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.shelters.model.ERV;
import com.garmerex.arc.shelters.model.StaticLocation;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.storm.ContentSettings;
import com.garmerex.util.mapoverlays.overlays.HurricaneTrackerOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** The map tab and its settings, from the main screen against the replacement server; the stand-in map reads back what was drawn. */
@RunWith(ReplacementServerRunner.class)
public class ShelterMapHolderFragmentTest {
	/**
	 * The application whose started-activity queue the helpers read and clear.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The main screen under test; every helper below reads it, so it must be set before they run.
	 */
	private ActivityController<MainActivity> controller;

	/** Starts the main screen and taps the map tab. */
	private void openMapTab() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Drops intents queued while the main screen started, so later getNextStartedActivity
		// calls see only what the map tab starts.
		shadowOf(app).clearNextStartedActivities();
		((AHBottomNavigation) controller.get().findViewById(R.id.bottom_navigation)).setCurrentItem(1);
		// Runs the tab switch and any posted work, so the map fragment exists before loaded()
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map tab once every layer has reported and been drawn. */
	private ShelterMapHolderFragment loaded() {
		// Takes the first ShelterMapHolderFragment among the activity's fragments; get() throws if
		// the tab was never added.
		ShelterMapHolderFragment tab = (ShelterMapHolderFragment) controller.get().getSupportFragmentManager().getFragments().stream()
			.filter(f -> f instanceof ShelterMapHolderFragment).findFirst().get();
		// The progress view goes away only once loading ends, so this wait covers every layer's
		// request; the idle after it runs drawing posted afterwards.
		assertTrue(until(() -> tab.getView().findViewById(R.id.progress).getVisibility() == View.GONE));
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	private static GoogleMap map(ShelterMapHolderFragment tab) {
		// The map fragment is a child fragment found by its "map" tag, so this is the same map
		// instance the tab draws on.
		return ((SupportMapFragment) tab.getChildFragmentManager().findFragmentByTag("map")).getMap();
	}

	private static Marker marker(GoogleMap map, String title) {
		// Returns the first marker with exactly this title, or null if there is none; it does not
		// detect duplicate titles, so titles() is used where counts matter.
		return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
	}

	private String snackbar() {
		TextView text = controller.get().findViewById(com.google.android.material.R.id.snackbar_text);
		// Null when no snackbar is showing, so callers can compare it with an expected text
		// without a null check.
		return text == null ? null : text.getText().toString();
	}

	/** Taps the marker's info window; returns the screen it started. */
	private Intent open(GoogleMap map, String title) {
		// Calls the listener the tab installed directly, as a tap on the info window would, then
		// takes the intent it started from the application's queue.
		map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, title));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void mapTabDrawsPlacesSheltersAndTheChosenLayerZoomsToThemAndEachMarkerOpensItsDetails() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Signs up a user whose places include Home; the county is appended to that same array
		// below.
		UserManager users = signUpWithPlaces();
		// and a county, kept as the server's MultiPolygon
		MonitoredLocation county = new MonitoredLocation();
		county.setName("Collier");
		// A square MultiPolygon with one ring, spanning latitude 25.80 to 26.52 and longitude
		// -81.85 to -80.87; the centre of its box is (26.16, -81.36), which is the Collier marker
		// asserted below.
		county.setRegion(GeoJson.getGson().fromJson("{\"type\":\"MultiPolygon\",\"coordinates\":[[[[-81.85,25.80],[-80.87,25.80],[-80.87,26.52],[-81.85,26.52],[-81.85,25.80]]]]}", GeoJsonObject.class));
		List<MonitoredLocation> places = new ArrayList<>(Arrays.asList(users.getUser().getLocations()));
		places.add(county);
		// The user's locations are held in an array, so the extended list is copied back into one.
		users.getUser().setLocations(places.toArray(new MonitoredLocation[0]));

		openMapTab();
		// the layer's snackbar opens its info page
		assertEquals("Hurricane tracker", snackbar());
		controller.get().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		assertEquals(CustomStormActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ShelterMapHolderFragment tab = loaded();
		GoogleMap map = map(tab);
		// places at their circle's centre and the county's box centre; shelters, ERV and chapter office; the hurricane's track and cone
		assertEquals(new LatLng(25.2, -80.8), marker(map, "Home").getPosition());
		assertEquals(26.16, marker(map, "Collier").getPosition().latitude, 1e-9);
		assertEquals(-81.36, marker(map, "Collier").getPosition().longitude, 1e-9);
		// Five markers carry the "Shelter: " prefix, counting the ERV and the chapter office
		// opened below.
		assertEquals(5, map.getMarkers().stream().filter(m -> m.getTitle().startsWith("Shelter: ")).count());
		assertEquals(1, map.getPolygons().size());
		assertTrue(map.isMyLocationEnabled());
		// zoomed to all of them: the cabin in Kansas, Pasadena's shelter and the storm's first point
		assertEquals(new LatLngBounds(new LatLng(22.0, -118.1446), new LatLng(40.0, -74.0)), map.getFittedBounds());

		// each kind of marker opens its details
		Intent place = open(map, "Home");
		assertEquals(MonitoredLocationDetailsActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("Home", ((MonitoredLocation) place.getSerializableExtra("location")).getName());
		// Reads the info window contents without a tap; the snippet joins city, county and state
		// with commas.
		View info = map.getInfoWindowAdapter().getInfoContents(marker(map, "Shelter: Miami Senior High School"));
		assertEquals("Miami, Miami-Dade, Florida", ((TextView) info.findViewById(R.id.snippet)).getText().toString());
		assertEquals(SheltersDetailActivity.class.getName(), open(map, "Shelter: Miami Senior High School").getComponent().getClassName());
		// Shelter markers pass the place itself under "shelter" and keep its ERV or StaticLocation
		// type, so one details screen serves all three kinds.
		assertTrue(open(map, "Shelter: ERV 4521").getSerializableExtra("shelter") instanceof ERV);
		assertTrue(open(map, "Shelter: Red Cross Chapter Office").getSerializableExtra("shelter") instanceof StaticLocation);

		// refresh loads every layer again and draws them anew
		Marker before = marker(map, "Home");
		// Refresh goes through the activity's menu; the idle and loaded() then wait for the reload
		// to finish.
		shadowOf(controller.get()).clickMenuItem(R.id.action_refresh);
		shadowOf(Looper.getMainLooper()).idle();
		loaded();
		// The Home marker from before the refresh is gone and a new one sits at the same spot, so
		// refresh clears old markers instead of stacking new ones on top.
		assertFalse(map.getMarkers().contains(before));
		assertEquals(new LatLng(25.2, -80.8), marker(map, "Home").getPosition());
	}

	@Test
	public void theMapAsTheFirstTabIsSetUpOnceItsViewsAreMadeAndDrawsItsLayer() throws Exception {
		// content whose tabs start with the map
		File tabs = new File(ContentSettings.getInstance().getStoragePath(), "pages/tabs.json");
		// Reads the stored tabs page and swaps its first two entries, so the main screen opens on
		// the map without a tab tap.
		JsonObject page = JsonParser.parseString(new String(Files.readAllBytes(tabs.toPath()), "UTF-8")).getAsJsonObject();
		JsonArray pages = page.getAsJsonArray("pages");
		// set returns the element it replaced, so the inner call puts pages[0] at index 1 and
		// returns the old pages[1], which the outer call puts at index 0.
		pages.set(0, pages.set(1, pages.get(0)));
		Files.write(tabs.toPath(), page.toString().getBytes("UTF-8"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Here the map is set up during the main screen's own setup, so loaded() is reached
		// without openMapTab.
		GoogleMap map = map(loaded());
		assertEquals("Hurricane tracker", snackbar());
		assertEquals(1, map.getPolygons().size());
	}

	@Test
	public void aStoredLayerNoLongerOfferedLeavesNoLayerAndApproximateLocationShowsTheDot() {
		// Only coarse location is granted, yet the location dot is still expected below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Stores overlay index 99 in the settings before the tab opens; the test then expects no
		// polygon and no tile overlay.
		AppConfiguration.getInstance().getSettingsManager().setMapOverlaySettings(app, false, true, 99);
		openMapTab();
		GoogleMap map = map(loaded());
		assertTrue(map.getPolygons().isEmpty() && map.getTileOverlays().isEmpty());
		// Shelters are still drawn even though no layer is.
		assertTrue(map.getMarkers().stream().anyMatch(m -> m.getTitle().startsWith("Shelter: ")));
		assertTrue(map.isMyLocationEnabled());
	}

	private static List<String> titles(GoogleMap map) {
		// Sorted titles compare equal whatever the drawing order, and duplicates stay in the list
		// for frequency counts.
		return map.getMarkers().stream().map(Marker::getTitle).sorted().collect(Collectors.toList());
	}

	@Test
	public void aPlaceAddedWithTheMapOpenIsDrawnOnceAndEveryOtherLayerStaysDrawnOnce() {
		signUpWithPlaces();
		openMapTab();
		GoogleMap map = map(loaded());
		// The expected titles are the current ones plus Naples, sorted the same way titles()
		// sorts.
		List<String> expected = titles(map);
		expected.add("Naples");
		Collections.sort(expected);
		// Remembers the polygon count, to check that the extra load does not draw the cone again.
		int polygons = map.getPolygons().size();

		Address naples = new Address(Locale.US);
		naples.setLocality("Naples");
		naples.setLatitude(26.14);
		naples.setLongitude(-81.79);
		// Registers Naples through the user manager while the tab is open, so the tab has to
		// notice the change and redraw on its own.
		AppConfiguration.getInstance().getUserManager().registerLocation(null, naples, 10, false, null);
		shadowOf(Looper.getMainLooper()).idle();
		loaded();
		// the new place's marker, and each earlier marker and the hurricane's cone, once; each place once, not once per earlier test
		assertEquals(expected, titles(map));
		// Each place title must appear exactly once; a count of two would mean the place was drawn
		// again on the change.
		for (String place : new String[] {"Home", "Office", "Cabin", "Naples"}) assertEquals(place, 1, Collections.frequency(titles(map), place));
		assertEquals(polygons, map.getPolygons().size());
	}

	/** Picks a layer (and flips shelters) in the settings opened from the map's button, recreates that screen and goes back. */
	private void choose(int layer, boolean flipShelters) {
		// The map's floating button starts settings for a result; the request is peeked rather
		// than consumed, so its intent can be matched in receiveResult below.
		controller.get().findViewById(R.id.fab).performClick();
		Intent settings = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
		ActivityController<ShelterMapSettingsActivity> screen = Robolectric.buildActivity(ShelterMapSettingsActivity.class, settings).setup();
		((RadioGroup) screen.get().findViewById(R.id.overlay_group)).getChildAt(layer).performClick();
		if (flipShelters) screen.get().findViewById(R.id.shelters_switch).performClick();
		// the choices outlive the settings screen's recreation
		screen.recreate();
		assertTrue(((RadioButton) ((RadioGroup) screen.get().findViewById(R.id.overlay_group)).getChildAt(layer)).isChecked());
		// Hands the settings screen's result back to the main screen as if the user had left
		// settings, then idles so the tab applies it.
		shadowOf(controller.get()).receiveResult(settings, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long quakes(GoogleMap map) {
		// Earthquake markers are counted by the "M " prefix of their titles.
		return map.getMarkers().stream().filter(m -> m.getTitle().startsWith("M ")).count();
	}

	@Test
	public void layerAndTogglesChosenInSettingsAreAppliedOnReturnAndKeptAfterRecreation() {
		signUpWithPlaces();
		openMapTab();
		GoogleMap map = map(loaded());
		// Layer 1 with shelters flipped off; the snackbar then names the earthquake layer.
		choose(1, true);
		assertEquals("Global Earthquakes", snackbar());
		loaded();

		// earthquakes instead of the hurricane, each once, and no shelters; a quake opens its alert
		assertTrue(map.getPolygons().isEmpty());
		assertNull(marker(map, "Shelter: Miami Senior High School"));
		assertEquals(3, quakes(map));
		Intent quake = open(map, "M 4.7 - 30 km W of Anchorage, Alaska");
		assertEquals(AlertDetailsActivity.class.getName(), quake.getComponent().getClassName());
		// The marker's intent carries the full alert, whose id is checked here.
		assertEquals("USGS_ak0000002", ((Alert) quake.getSerializableExtra("alert")).getId());
		AlertDetailsActivity details = Robolectric.buildActivity(AlertDetailsActivity.class, quake).setup().get();
		// The alert's description loads after setup, so the test polls until it mentions
		// Anchorage.
		assertTrue(until(() -> ((TextView) details.findViewById(R.id.description)).getText().toString().contains("Anchorage")));

		// back to the hurricane, then the earthquakes again from their last load: still each once
		choose(0, false);
		loaded();
		assertEquals(1, map.getPolygons().size());
		// Switching back to layer 1 must not add the earthquake markers a second time, so there
		// are still three.
		choose(1, false);
		loaded();
		assertEquals(3, quakes(map));

		// Recreating the main screen gives a new map fragment, so the map is looked up again; the
		// earthquake layer and the hidden shelters survive recreation.
		controller.recreate();
		map = map(loaded());
		assertTrue(map.getPolygons().isEmpty());
		assertEquals(3, quakes(map));
		assertFalse(map.getMarkers().stream().anyMatch(m -> m.getTitle().startsWith("Shelter: ")));
	}

	@Test
	public void aLayerThatFailsToLoadShowsItsErrorAndTheOthersAreStillDrawn() {
		signUpWithPlaces();
		((HurricaneTrackerOverlayAdapter) AppConfiguration.getInstance().getMapOverlayManager().getMutuallyExclusiveOverlays().get(0)).setAPIUrl("http://127.0.0.1:1/");
		openMapTab();
		GoogleMap map = map(loaded());
		// The error snackbar may appear after loading ends, so the test polls for it.
		assertTrue(until(() -> "This map layer could not be loaded.".equals(snackbar())));
		assertTrue(map.getPolygons().isEmpty());
		assertEquals(new LatLng(25.2, -80.8), marker(map, "Home").getPosition());
		assertTrue(map.getMarkers().stream().anyMatch(m -> m.getTitle().startsWith("Shelter: ")));
	}
}
