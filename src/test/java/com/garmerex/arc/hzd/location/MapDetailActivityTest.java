/*
 * Robolectric tests of the full-screen map, which is given a single Serializable under the extra
 * named extra. The open helper builds and sets up the screen from that extra. The tests show the
 * screen drawing an alert fetched by its id along with a legend, a shelter as a titled marker, and
 * a signed-up place as a circle that survives recreation. A string it can't show closes it with an
 * error snackbar. The alert test also sends a radius back from the editor and checks that the
 * user's first place is saved and synced.
 */
package com.garmerex.arc.hzd.location;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.arc.shelters.model.LatLngCoordinate;
import com.garmerex.arc.shelters.model.Shelter;
import com.garmerex.geojson.Circle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;

/** The full-screen map of a place, an alert or a shelter. */
@RunWith(ReplacementServerRunner.class)
public class MapDetailActivityTest {

	/**
	 * Returning the controller rather than the activity lets a test recreate the screen later.
	 */
	private static ActivityController<MapDetailActivity> open(Serializable extra) {
		return Robolectric.buildActivity(MapDetailActivity.class, new Intent().putExtra("extra", extra)).setup();
	}

	private static GoogleMap map(Activity screen) {
		return ((SupportMapFragment) ((MapDetailActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void anAlertIsFetchedAndDrawnWithItsLegendWhoseRadiusEditSavesThePlaceAndAShelterGetsItsMarker() {
		// The signed-up user and its places are what the alert's legend edits and what the second
		// test draws.
		UserManager users = AlertsFragmentTest.signUpWithPlaces();
		NotificationAlert alert = new NotificationAlert();
		// The alert carries only an id, so the legend and polygons that appear later come from a
		// fetch, not from this object.
		alert.setId("noaa-hu-0001");
		MapDetailActivity screen = open(alert).get();
		TextView legend = screen.findViewById(R.id.alert_legend_text);
		// The legend gets text only once the fetch has finished, so the test waits on it before
		// reading the map.
		assertTrue(until(() -> legend.getText().length() > 0));
		assertEquals("Map", screen.getSupportActionBar().getTitle().toString());
		assertFalse(map(screen).getPolygons().isEmpty());

		// the legend edits the radius of the place the alert meets (Home): saved and synced
		screen.findViewById(R.id.legend_edit_radius_info).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(EditRadiusActivity.class.getName(), edit.getComponent().getClassName());
		// As on the place details screen, the editor is handed whole miles, here 3 for Home, while
		// the result given back at 171 is in metres.
		assertEquals(3, edit.getIntExtra("radius_meters", 0));
		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("radius_meters", 20000.0));
		// The 20000 m comes back as the radius of the Circle region of the user's first location.
		assertEquals(20000, ((Circle) users.getUser().getLocations()[0].getRegion()).getRadius(), 0.01);
		assertTrue(until(users::areLocationsSyncedWithServer));

		Shelter shelter = new Shelter();
		shelter.setName("Arena");
		// The shelter's position starts from an empty coordinate and then gets Miami-area latitude
		// and longitude.
		shelter.setPosition(new LatLngCoordinate());
		shelter.getPosition().setLat(25.7);
		shelter.getPosition().setLng(-80.2);
		MapDetailActivity shelterMap = open(shelter).get();
		// The marker shows up only after a wait, so the test polls for it instead of checking at
		// once.
		assertTrue(until(() -> !map(shelterMap).getMarkers().isEmpty()));
		assertEquals("Arena", map(shelterMap).getMarkers().get(0).getTitle());
	}

	@Test
	public void aPlaceStaysDrawnAfterRecreationAndAPayloadItCantShowClosesWithItsMessage() {
		MonitoredLocation place = AlertsFragmentTest.signUpWithPlaces().getUser().getLocations()[0];
		ActivityController<MapDetailActivity> controller = open(place);
		// The circle is awaited both before and after recreate, so the check covers the new
		// instance drawing it again, not just the old one.
		assertTrue(until(() -> !map(controller.get()).getCircles().isEmpty()));
		controller.recreate();
		assertTrue(until(() -> !map(controller.get()).getCircles().isEmpty()));
		assertFalse(controller.get().isFinishing());

		// A String is Serializable, so the intent is accepted, but it is none of the types the map
		// knows how to draw.
		MapDetailActivity wrong = open("no map").get();
		// Closing happens only after a wait, and the snackbar text is still readable on the
		// finishing screen.
		assertTrue(until(wrong::isFinishing));
		assertEquals("Error while loading the map", ((TextView) wrong.findViewById(R.id.snackbar_text)).getText().toString());
	}
}
