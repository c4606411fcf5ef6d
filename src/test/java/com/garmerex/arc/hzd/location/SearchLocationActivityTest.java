/*
 * Robolectric tests of the place search screen as sign-up opens it. The place helper builds
 * US-locale addresses, and the search helper hands a list of them to the screen's shadow geocoder
 * before each test types. The first test shows that typing searches after a pause and lists only
 * places in the chosen territory. It also shows that changing territory searches again at once,
 * that picking a result shows the accept panel with a 10 mi radius, and how back steps out one
 * layer at a time. The second test covers the not-found and no-network snackbars.
 */
package com.garmerex.arc.hzd.location;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;

import net.atomcode.bearing.geocoding.GeocodingTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

@RunWith(ReplacementServerRunner.class)
public class SearchLocationActivityTest {

	/**
	 * The locality is the text before the first comma, so "Miami, FL" gives "Miami". A line with
	 * no comma uses the whole line.
	 */
	public static Address place(String line, String countryCode, double lat, double lng) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		address.setLocality(line.split(",")[0]);
		address.setCountryCode(countryCode);
		address.setLatitude(lat);
		address.setLongitude(lng);
		return address;
	}

	/** The search screen as sign-up opens it, its geocoder answering with these places. */
	public static SearchLocationActivity search(Address... geocoded) {
		// is_first_location is set as sign-up sets it.
		SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class,
			new Intent().putExtra("is_first_location", true)).setup().get();
		// Every search on this screen gets this same list, so the screen's own territory filter
		// decides what is listed.
		shadowOf(GeocodingTask.getGeocoder(activity)).setFromLocation(Arrays.asList(geocoded));
		return activity;
	}

	/** The text of the snackbar shown on the screen, or null. */
	private static String snackbar(Activity activity) {
		// The wait result is ignored, so if no snackbar appears the text lookup below finds null
		// and the method returns null.
		until(() -> activity.findViewById(R.id.snackbar_text) != null);
		TextView text = activity.findViewById(R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void typedPlaceIsGeocodedInTheChosenTerritoryAndAPickedResultShowsItsAcceptPanel() {
		// Three Miamis in three countries: US, CA and PR.
		SearchLocationActivity activity = search(place("Miami, FL", "US", 25.77, -80.19),
			place("Miami, Manitoba", "CA", 49.37, -98.24), place("Miami, San Juan", "PR", 18.4, -66.06));
		EditText input = activity.findViewById(R.id.search_input);
		ListView results = activity.findViewById(R.id.results_list);

		// Three letters are searched after the typing stops; only places in the United States are listed
		input.setText("Mia");
		assertTrue(until(() -> results.getVisibility() == View.VISIBLE));
		// Only the US Miami is listed out of the three, because the territory starts at the United
		// States.
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Miami, FL", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.title)).getText().toString());

		// Another territory searches again at once; back empties the list and the search key searches again
		activity.findViewById(R.id.territory).performClick();
		AlertDialog territories = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the territory dialog is Puerto Rico.
		shadowOf(territories).clickOnItem(1);
		assertEquals("Puerto Rico", ((TextView) activity.findViewById(R.id.territory)).getText().toString());
		// The territory change starts a new search without any typing, which the test waits on.
		assertTrue(until(() -> results.getAdapter().getCount() == 1 && "PR".equals(((Address) results.getAdapter().getItem(0)).getCountryCode())));
		activity.onBackPressed();
		// Back empties the list at once, without a wait.
		assertEquals(0, results.getAdapter().getCount());
		// The search key searches the text still in the box, "Mia", again.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(until(() -> results.getAdapter().getCount() == 1 && results.getVisibility() == View.VISIBLE));

		// A picked result shows the accept panel with the default radius
		shadowOf(results).performItemClick(0);
		// Picking a result hides the list and shows the accept panel.
		assertEquals(View.GONE, results.getVisibility());
		// The panel uses the full address line and the default radius of 10 mi.
		assertEquals("Alerts within 10 mi of Miami, San Juan", ((TextView) activity.findViewById(R.id.location_radius)).getText().toString());
		assertTrue(activity.findViewById(R.id.accept_dialog).isShown());

		// Back: to the results, then an empty search, then out of the screen with no place
		activity.onBackPressed();
		// The first back returns from the accept panel to the results.
		assertTrue(results.isShown());
		activity.onBackPressed();
		// The second back empties the search but keeps the screen open.
		assertEquals(View.GONE, results.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// The third back leaves with RESULT_CANCELED and no place.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void noPlaceInTheTerritoryShowsNotFoundAndAGeocoderErrorShowsNoNetwork() {
		// The only result is in France, outside the default territory, so it is filtered out.
		SearchLocationActivity activity = search(place("Paris, France", "FR", 48.86, 2.35));
		EditText input = activity.findViewById(R.id.search_input);
		input.setText("Paris");
		// The snackbar helper waits, so the search after typing has already run when the text is
		// read.
		assertEquals("No place found. Try another search.", snackbar(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.results_list).getVisibility());

		// Setting an error message makes the shadow geocoder fail the next lookup instead of
		// answering with places.
		shadowOf(GeocodingTask.getGeocoder(activity)).setErrorMessage("offline");
		input.setText("Parisian");
		// The old not-found snackbar may still be on screen, so the test waits until the text
		// changes before reading the new one.
		until(() -> !"No place found. Try another search.".equals(snackbar(activity)));
		assertEquals("No network connection. Check your connection and try again.", snackbar(activity));
	}
}
