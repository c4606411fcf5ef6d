/*
 * Robolectric tests of the radius editor as the search screen opens it for a picked place. The
 * open helper picks Miami on a search screen, clicks its radius button and builds the radius
 * screen from the intent that click started, so the screen gets whatever extras the search screen
 * put there. The map, slide and shaded helpers read the map, move the slider and count the county
 * polygons left visible. The first test sends the chosen radius back in metres to a recreated
 * search screen. The second test sets the static FIPS_BASE_URL to an unreachable address and
 * checks that up cancels and leaves the search at 10 mi.
 */
package com.garmerex.arc.hzd.location;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static com.garmerex.arc.hzd.location.SearchLocationActivityTest.place;
import static com.garmerex.arc.hzd.location.SearchLocationActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.storm.ui.activity.StormActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(ReplacementServerRunner.class)
public class EditRadiusActivityTest {

	/** The radius screen as the search screen's accept panel opens it for Miami. */
	private static EditRadiusActivity open(SearchLocationActivity search) {
		// The accept panel and its radius button only exist once a result has been picked, so the
		// pick has to come first.
		search.onSearchItemClick(place("Miami, FL", "US", 25.77, -80.19));
		search.findViewById(R.id.edit_radius).performClick();
		// Robolectric records the started intent instead of starting the activity, so the test
		// builds the radius screen itself from that same intent.
		Intent edit = shadowOf(search).getNextStartedActivity();
		return Robolectric.buildActivity(EditRadiusActivity.class, edit).setup().get();
	}

	private static GoogleMap map(EditRadiusActivity activity) {
		// The map is looked up through the fragment with id map_view each time rather than being
		// kept, so each call reads the current map.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();
	}

	private static void slide(SeekBar slider, int miles) {
		slider.setProgress(miles);
		// Running the main looper lets any work the progress change posted happen before the
		// caller reads the label, circle or polygons.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long shaded(GoogleMap map) {
		// Counties out of reach stay on the map as hidden polygons, so shading is measured as the
		// number of visible polygons, not the total.
		return map.getPolygons().stream().filter(Polygon::isVisible).count();
	}

	@Test
	public void sliderRunsFromOneMileToTheMaximumShadingTheCountiesInReachAndReturnsMetres() {
		ActivityController<SearchLocationActivity> search = Robolectric.buildActivity(SearchLocationActivity.class).setup();
		EditRadiusActivity activity = open(search.get());
		GoogleMap map = map(activity);
		SeekBar slider = activity.findViewById(R.id.edit_radius_slider);
		TextView miles = activity.findViewById(R.id.radius_text);

		// The Florida counties within reach come from the server (Monroe in two parts); at 10 mi only Miami-Dade, which holds the pin
		assertTrue(until(() -> map.getPolygons().size() == 6));
		// The starting value of 10 mi matches the default radius the search screen shows in its
		// accept panel.
		assertEquals("10mi", miles.getText().toString());
		// Ten miles in metres: 10 × 1609.344 = 16093.44, within 0.01.
		assertEquals(10 * 1609.344, map.getCircles().get(0).getRadius(), 0.01);
		assertEquals(1, shaded(map));

		// Progress 0 shows 1mi with a 1609.344 m circle, so the lowest position still gives a
		// radius of one mile.
		slide(slider, 0);
		assertEquals("1mi", miles.getText().toString());
		assertEquals(1609.344, map.getCircles().get(0).getRadius(), 0.01);
		assertEquals(100, slider.getMax());
		// At the maximum of 100, all six polygons are visible.
		slide(slider, 100);
		assertEquals(6, shaded(map));
		slide(slider, 25);
		// At 25 only two polygons are visible: Miami-Dade, which holds the pin, and one more.
		assertEquals(2, shaded(map));

		activity.findViewById(R.id.edit_radius_done).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The result extra is in metres: 25 × 1609.344 = 40233.6.
		assertEquals(25 * 1609.344, result.getDoubleExtra("radius_meters", 0), 0.001);
		// The search screen, turned meanwhile, shows the place again with its new radius
		search.recreate();
		// receiveResult uses the radius screen's own intent, which is the intent the search screen
		// started, so Robolectric can match the request. The result goes to the new instance that
		// recreate left in the controller.
		shadowOf(search.get()).receiveResult(activity.getIntent(), Activity.RESULT_OK, result);
		assertEquals("Alerts within 25 mi of Miami, FL", ((TextView) search.get().findViewById(R.id.location_radius)).getText().toString());
		assertTrue(search.get().findViewById(R.id.accept_dialog).isShown());
	}

	@Test
	public void upCancelsAndTheSearchKeepsItsRadius() {
		// Port 1 on the loopback address has no server, so the county request fails.
		EditRadiusActivity.FIPS_BASE_URL = "http://127.0.0.1:1/";
		SearchLocationActivity search = search();
		EditRadiusActivity activity = open(search);
		// Without the server the circle still shows, with no county
		until(() -> false);
		assertEquals(1, map(activity).getCircles().size());
		assertEquals(0, map(activity).getPolygons().size());

		// The info button opens the page on alerting areas
		activity.findViewById(R.id.edit_radius_info).performClick();
		assertEquals("cache://pages/alerting_areas.json", shadowOf(activity).getNextStartedActivity().getStringExtra(StormActivity.EXTRA_URI));

		((SeekBar) activity.findViewById(R.id.edit_radius_slider)).setProgress(50);
		// The up item is sent straight to onOptionsItemSelected with a fake menu item, with no
		// action bar click involved.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Even though the slider was moved to 50, the cancelled result leaves the place at its
		// earlier 10 mi.
		shadowOf(search).receiveResult(activity.getIntent(), Activity.RESULT_CANCELED, shadowOf(activity).getResultIntent());
		assertEquals("Alerts within 10 mi of Miami, FL", ((TextView) search.findViewById(R.id.location_radius)).getText().toString());
	}
}
