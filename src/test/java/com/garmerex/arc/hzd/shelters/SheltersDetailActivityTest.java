/*
 * Drives the shelter details screen under Robolectric for three cases: an ERV opened by tapping
 * its row in the shelter list, a shelter and a chapter office opened straight from an intent that
 * carries only an address, and an ERV screen destroyed before its resources load. Each test builds
 * the activity from the intent that starts it. It then polls with until for work that finishes
 * after setup, such as reverse geocoding, the resources card and the snackbar. After that it reads
 * the views, the header map's markers and camera, and the intents that taps and the share menu
 * start.
 */
package com.garmerex.arc.hzd.shelters;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.location.MapDetailActivity;
import com.garmerex.arc.shelters.model.ERV;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.arc.shelters.model.Shelter;
import com.garmerex.arc.shelters.model.StaticLocation;
import com.garmerex.arc.shelters.model.StaticLocationPosition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import net.atomcode.bearing.geocoding.GeocodingTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

@RunWith(ReplacementServerRunner.class)
public class SheltersDetailActivityTest {

	/**
	 * Reads a TextView's current text by id; it throws if the id names a view of another type or a
	 * view the screen lacks.
	 */
	private static String text(SheltersDetailActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void anErvShowsItsMapLastSeenPlaceAndResourcesAndGivesDirectionsAndAShare() {
		Address place = new Address(Locale.US);
		place.setAddressLine(0, "2400 NW 7th St, Miami, FL 33125");
		// Gives the shadow geocoder the one address it returns for a reverse lookup, so the ERV's
		// last-seen line is predictable; this must be set before the details screen makes its
		// lookup.
		shadowOf(GeocodingTask.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(place));
		ShelterListActivity screen = ShelterListActivityTest.openList();
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		assertTrue(until(() -> ShelterListActivityTest.row(list, "ERV 4521") != null));
		ShelterListActivityTest.row(list, "ERV 4521").performClick();
		// Builds the details screen from the exact intent the list row started, so the extras
		// under test are the ones the list sends.
		SheltersDetailActivity details = Robolectric.buildActivity(SheltersDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();

		ViewGroup resources = details.findViewById(R.id.resources_card);
		// Waits for both the resources card and the geocoded address, since each arrives after
		// setup and asserting either one sooner would race.
		assertTrue(until(() -> resources.getVisibility() == View.VISIBLE && text(details, R.id.shelters_details_address).contains("NW")));
		assertEquals("ERV 4521", text(details, R.id.name));
		assertEquals("Last seen: 2400 NW 7th St, Miami, FL 33125", text(details, R.id.shelters_details_address));
		// The card's first child is its heading, so the three resources follow "Resources" in the
		// texts() output.
		assertEquals("[Resources, Water, Hot meals, Blankets]", texts(resources));

		GoogleMap map = ((MapFragment) details.getFragmentManager().findFragmentById(R.id.header_map)).getMap();
		Marker marker = map.getMarkers().get(0);
		assertEquals("ERV 4521", marker.getTitle());
		assertEquals(25.79, marker.getPosition().latitude, 1e-9);
		// A fixed zoom of 10 with every gesture off keeps the header map a still preview; moving
		// around is left to the map screen opened below.
		assertEquals(10f, map.getCameraPosition().zoom, 0f);
		assertFalse(map.getUiSettings().areAllGesturesEnabled());

		details.findViewById(R.id.directions).performClick();
		// The directions link carries the ERV's coordinates as daddr, and opening it also shows a
		// toast.
		assertEquals("http://maps.google.com/maps?daddr=25.79,-80.21", shadowOf(details).getNextStartedActivity().getDataString());
		assertEquals("Opening link in your browser", ShadowToast.getTextOfLatestToast());

		details.findViewById(R.id.map_click).performClick();
		Intent map2 = shadowOf(details).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), map2.getComponent().getClassName());
		// The map screen receives the whole place as a serializable extra, not just its
		// coordinates.
		assertEquals("ERV 4521", ((PointOfInterest) map2.getSerializableExtra("extra")).getName());

		shadowOf(details).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// Sharing wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void aShelterWithoutAPlaceShowsItsAddressAndSaysWhyThereIsNoMapOrDirections() {
		Shelter shelter = new Shelter();
		shelter.setName("Hialeah Library");
		com.garmerex.arc.shelters.model.Address address = new com.garmerex.arc.shelters.model.Address();
		address.setNumber("190");
		address.setRoad("W 49th St");
		address.setCity("Hialeah");
		address.setState("FL");
		shelter.setAddress(address);
		SheltersDetailActivity details = Robolectric.buildActivity(SheltersDetailActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), SheltersDetailActivity.class).putExtra("shelter", shelter)).setup().get();

		// Every address part ends with a newline, the last one too, and the number and road share
		// the first line.
		assertEquals("190 W 49th St\nHialeah\nFL\n", text(details, R.id.shelters_details_address));
		// The missing-location notice is a snackbar that appears after setup, so the test polls
		// until its text view exists.
		assertTrue(until(() -> details.findViewById(R.id.snackbar_text) != null));
		assertEquals("The shelter's location could not be found.", text(details, R.id.snackbar_text));
		assertTrue(((MapFragment) details.getFragmentManager().findFragmentById(R.id.header_map)).getMap().getMarkers().isEmpty());
		assertEquals(View.GONE, details.findViewById(R.id.resources_card).getVisibility());

		details.findViewById(R.id.map_click).performClick();
		details.findViewById(R.id.directions).performClick();
		// With no coordinates, neither the map tap nor the directions tap starts anything, so
		// nothing is queued.
		assertNull(shadowOf(details).getNextStartedActivity());

		shadowOf(details).clickMenuItem(R.id.action_share);
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text joins the same parts with commas and keeps a trailing comma and space
		// after the last one.
		assertEquals("Open shelter:\n190 W 49th St, Hialeah, FL, ", share.getStringExtra(Intent.EXTRA_TEXT));

		// the same for a chapter office whose position has its address but no coordinates
		StaticLocation office = new StaticLocation();
		office.setName("Hialeah Office");
		// An empty position with only the address set gives an office that has no coordinates, the
		// case that must fall back like the shelter.
		office.setPosition(new StaticLocationPosition());
		office.getPosition().setAddress(address);
		SheltersDetailActivity officeDetails = Robolectric.buildActivity(SheltersDetailActivity.class,
			new Intent(RuntimeEnvironment.getApplication(), SheltersDetailActivity.class).putExtra("shelter", office)).setup().get();
		assertTrue(until(() -> officeDetails.findViewById(R.id.snackbar_text) != null));
		assertEquals("190 W 49th St\nHialeah\nFL\n", text(officeDetails, R.id.shelters_details_address));
	}

	@Test
	public void leavingAnErvBeforeItsResourcesArriveDoesNotStopTheApp() {
		ERV erv = new ERV();
		erv.setId(3001);
		erv.setNumber("ERV 4521");
		// The same intent is reused for both screens below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheltersDetailActivity.class).putExtra("shelter", erv);
		// left at once, the main thread running nothing in between, so its resources come after
		Robolectric.buildActivity(SheltersDetailActivity.class, intent).create().start().resume().pause().stop().destroy();
		// and before another screen's
		SheltersDetailActivity details = Robolectric.buildActivity(SheltersDetailActivity.class, intent).setup().get();
		// A visible resources card on the second screen shows that the late result for the
		// destroyed first screen did not stop the app.
		assertTrue(until(() -> details.findViewById(R.id.resources_card).getVisibility() == View.VISIBLE));
	}

	/**
	 * Joins the text of each child as "[a, b, c]", and every child must be a TextView; an empty
	 * group gives just "]", because the opening bracket is only added for the first child.
	 */
	private static String texts(ViewGroup group) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) texts.append(i == 0 ? "[" : ", ").append(((TextView) group.getChildAt(i)).getText());
		return texts.append("]").toString();
	}
}
