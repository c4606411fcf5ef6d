/*
 * Opens the alert details screen and the alert history screen against the local server, for a user
 * signed up with three places through AlertsFragmentTest. Details are opened either by id alone,
 * which makes the screen fetch the alert, or with a whole alert built from JSON, whose details the
 * server lacks. The details tests check the content, the nearest place, the map area, the error
 * with reload, the share text, the event page, the place edit and the description's distances in
 * miles. The history tests set the page size to two so that paging, a failed page, refresh, the
 * empty state and the server-down state can be seen with a few alerts, and they restore the shared
 * statics in finally blocks.
 */
package com.garmerex.arc.hzd.feed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.adapter.base.HeaderViewRecyclerAdapter;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.fragment.CustomStormFragmentTest;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.hzd.feed.AllAlertsActivity;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.alerts.model.MonitoredLocation;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The history and the details of one alert, against the replacement server. */
@RunWith(ReplacementServerRunner.class)
public class AlertDetailsFragmentTest {

	/**
	 * Only the id is set, so every other field must come from the server.
	 */
	private static AlertDetailsActivity open(String id) {
		NotificationAlert alert = new NotificationAlert();
		alert.setId(id);
		return open(alert);
	}

	private static AlertDetailsActivity open(Alert alert) {
		// The alert travels in the "alert" extra, and the screen is told that it was opened from a
		// notification.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDetailsActivity.class).putExtra("alert", alert).putExtra("notification_extra", true);
		return Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
	}

	/** The description as shown and the view that shows it, for an alert in Home's area whose details are not on the server. */
	private static TextView description(String id, String json) {
		// The caller's json is placed between "feed" and "marker", so it must end with a comma or
		// be empty. The marker sits at Home's coordinates (-80.8, 25.2), so the description is
		// given for Home's area.
		AlertDetailsActivity details = open(AlertBuilder.buildAlert("{\"id\":\"" + id + "\",\"category\":2,\"event\":2,\"feed\":\"noaa\"," + json
				+ "\"marker\":{\"type\":\"Point\",\"coordinates\":[-80.8,25.2]},\"timestamps\":{\"effective\":\"2020-01-01T10:00:00+0000\"}}"));
		return details.findViewById(R.id.description);
	}

	@Test
	public void detailsComeFromTheServerWithTheAreaOnTheMapAndAnUnknownAlertShowsTheErrorWithReload() {
		AlertsFragmentTest.signUpWithPlaces();
		// A known id: the details are fetched and the container is shown only once they arrive.
		AlertDetailsActivity details = open("noaa-hu-0001");
		View content = details.findViewById(R.id.alert_container);
		assertTrue(AlertsFragmentTest.until(() -> content.getVisibility() == View.VISIBLE));
		assertTrue(((TextView) details.findViewById(R.id.description)).getText().toString().contains("Hurricane Warning"));
		// the affected place (Home, in the warning's area) with its date, from the server's "+0000" timestamps
		assertEquals(View.VISIBLE, details.findViewById(R.id.affected_location_container).getVisibility());
		assertEquals("Home", ((TextView) details.findViewById(R.id.location)).getText().toString());
		assertFalse(((TextView) details.findViewById(R.id.date)).getText().toString().isEmpty());
		SupportMapFragment map = (SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map_container);
		assertFalse(map.getMap().getPolygons().isEmpty());

		// the Broward flood's marker is nearest the Office, not the first place
		AlertDetailsActivity flood = open("noaa-fl-0002");
		assertTrue(AlertsFragmentTest.until(() -> flood.findViewById(R.id.alert_container).getVisibility() == View.VISIBLE));
		assertEquals("Office", ((TextView) flood.findViewById(R.id.location)).getText().toString());

		AlertDetailsActivity missing = open("no-such-alert");
		View error = missing.findViewById(R.id.error_container);
		assertTrue(AlertsFragmentTest.until(() -> error.getVisibility() == View.VISIBLE));
		// Reload hides the error at once and asks again; the id is still unknown, so the error
		// comes back.
		missing.findViewById(R.id.reload_button).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(AlertsFragmentTest.until(() -> error.getVisibility() == View.VISIBLE));
	}

	@Test
	public void detailsShareTheAlertNearItsPlaceEmbedTheEventPageAndTakeBackTheEditedPlace() throws Exception {
		AlertsFragmentTest.signUpWithPlaces();
		AlertDetailsActivity details = open("noaa-hu-0001");
		assertTrue(AlertsFragmentTest.until(() -> details.findViewById(R.id.alert_container).getVisibility() == View.VISIBLE));
		// The menu is rebuilt and the looper idled so that the share provider receives the share
		// intent.
		details.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// the share menu's intent, kept by the (package-private) chooser model behind the provider
		Class<?> chooser = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
		Method get = chooser.getMethod("get", Context.class, String.class), intent = chooser.getMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		// The model is looked up by the provider's default history file name, the same key the
		// share provider uses.
		String text = ((Intent) intent.invoke(get.invoke(null, details, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME))).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Emergency alert: near ") && text.contains("http://share.example/arc/hazards/alerts/noaa-hu-0001?app="));

		// the hurricane event's page from the bundle, below the alert
		assertEquals(View.VISIBLE, details.findViewById(R.id.storm_content_container).getVisibility());
		// The event page is loaded after the alert, so the test waits for its row to appear.
		assertTrue(AlertsFragmentTest.until(() -> CustomStormFragmentTest.row(details, "Evacuate if told to") != null));

		// The edit button starts an activity that gets Home, the place nearest the alert, in its
		// "location" extra.
		details.findViewById(R.id.edit_location).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		MonitoredLocation place = (MonitoredLocation) edit.getSerializableExtra("location");
		assertEquals("Home", place.getName());
		// An OK result with the place is fed back; the screen then sets OK as its own result.
		shadowOf(details).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("location", place));
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
	}

	@Test
	public void theDescriptionGivesEachDistanceInMilesAndNoDescriptionTogglesToEmptyText() {
		AlertsFragmentTest.signUpWithPlaces();
		// Each distance in km is converted and rounded: 5 km is 3.1 mi, so "3 mi"; 15 km is 9.3
		// mi, so "9 mi"; 2.5 km is 1.55 mi, so "2 mi".
		TextView flood = description("local-1", "\"description\":\"Roads shut 5 km north, 15 km south and 2.5 km west.\",");
		assertEquals("Roads shut 3 mi north, 9 mi south and 2 mi west.", flood.getText().toString());

		TextView none = description("local-2", "");
		View toggle = ((View) none.getParent()).findViewById(R.id.toggle_description);
		// Two taps bring the toggle back to its first state, and the text is empty in both.
		toggle.performClick();
		toggle.performClick();
		assertEquals("", none.getText().toString());
	}

	@Test
	public void historyAsksAgainForAPageThatFailedWhenItsEndIsReachedOnceMore() {
		AlertsFragmentTest.signUpWithPlaces();
		// Pages of two give, with the four alerts, a first page of two, a second page of two and
		// then nothing more.
		AlertsAPIManager.PAGE_COUNT = 2;
		String server = ModuleSettings.ALERTS_BASE_URL;
		try {
			AllAlertsActivity history = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
			RecyclerView list = history.findViewById(R.id.recycler_view);
			HeaderViewRecyclerAdapter<?> adapter = (HeaderViewRecyclerAdapter<?>) list.getAdapter();
			// After the first page the footer row stays as the loading row for the next page.
			assertTrue(AlertsFragmentTest.until(() -> adapter.getWrappedItemCount() == 2 && adapter.getFooterCount() == 1));
			// the second page fails; the list's end scrolled out of sight and back asks for it again
			ModuleSettings.ALERTS_BASE_URL = server + "down/";
			// An 8000-pixel layout shows the end of the list, which triggers the request for page
			// two; the failure is reported in a snackbar.
			layout(list, 8000);
			assertTrue(AlertsFragmentTest.until(() -> history.findViewById(R.id.snackbar_text) != null));
			ModuleSettings.ALERTS_BASE_URL = server;
			// A height of one pixel takes the end out of view; the 8000-pixel layout that follows
			// brings it back and triggers a new request, now to the working server.
			layout(list, 1);
			layout(list, 8000);
			// Four alerts and no footer: the second page arrived and had fewer than... no further
			// page is requested.
			assertTrue(AlertsFragmentTest.until(() -> adapter.getWrappedItemCount() == 4 && adapter.getFooterCount() == 0));
		} finally {
			// The page size and the base URL are shared statics, so they are restored even when an
			// assertion fails.
			AlertsAPIManager.PAGE_COUNT = 20;
			ModuleSettings.ALERTS_BASE_URL = server;
		}
	}

	private static void layout(RecyclerView list, int height) {
		// Measured and laid out at a fixed 1080 by height pixels, which sets how many rows are on
		// screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, height);
	}

	@Test
	public void historyPagesInTheRestAsItScrollsRefreshesFromPageOneAndShowsNoAlertsWhenNoneMeetThem() {
		UserManager users = AlertsFragmentTest.signUpWithPlaces();
		AlertsAPIManager.PAGE_COUNT = 2;
		try {
			AllAlertsActivity history = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
			RecyclerView list = history.findViewById(R.id.recycler_view);
			HeaderViewRecyclerAdapter<?> adapter = (HeaderViewRecyclerAdapter<?>) list.getAdapter();
			// the first page of two with the loading footer; laid out, the list reaches its end and the last two are paged in
			assertTrue(AlertsFragmentTest.until(() -> adapter.getWrappedItemCount() == 2 && adapter.getFooterCount() == 1));
			assertEquals(View.GONE, history.findViewById(R.id.empty_container).getVisibility());
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 8000);
			// The end in view asks for the second page; with all four alerts in, the loading
			// footer is removed.
			assertTrue(AlertsFragmentTest.until(() -> adapter.getWrappedItemCount() == 4 && adapter.getFooterCount() == 0));

			// pull to refresh loads the first page again
			((SwipeRefreshLayout.OnRefreshListener) history.getSupportFragmentManager().getFragments().get(0)).onRefresh();
			SwipeRefreshLayout swipe = history.findViewById(R.id.swipe_container);
			assertTrue(swipe.isRefreshing());
			// A refresh restarts at page one, so two items remain when it finishes.
			assertTrue(AlertsFragmentTest.until(() -> !swipe.isRefreshing() && adapter.getWrappedItemCount() == 2));
		} finally {
			AlertsAPIManager.PAGE_COUNT = 20;
		}

		// Only Cabin, which no alert meets, is kept and synced, so a new history finds nothing.
		users.getUser().setLocations(new MonitoredLocation[] {users.getUser().getLocations()[2]});
		users.syncToServer();
		AllAlertsActivity empty = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
		assertTrue(AlertsFragmentTest.until(() -> empty.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_alerts).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.api_failed).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.no_new_alerts).getVisibility());
	}

	@Test
	public void historyWithTheServerDownShowsTheFailureWithRefreshAndOnlyOldAlertsAreHiddenBehindTheirLink() {
		UserManager users = AlertsFragmentTest.signUpWithPlaces();
		// Helena, in Montana, is a place the history finds only an alert older than thirty days
		// for.
		users.getUser().setLocations(new MonitoredLocation[] {AlertsFragmentTest.place("Helena", -112.03, 46.6)});
		users.syncToServer();
		String server = ModuleSettings.ALERTS_BASE_URL;
		// Port 1 on the loopback address: the request fails, and the history shows its failure
		// view.
		ModuleSettings.ALERTS_BASE_URL = "http://127.0.0.1:1/";
		AllAlertsActivity history = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
		assertTrue(AlertsFragmentTest.until(() -> history.findViewById(R.id.api_failed).getVisibility() == View.VISIBLE));

		// back up, the refresh finds only an alert older than thirty days: the notice, whose link shows it
		ModuleSettings.ALERTS_BASE_URL = server;
		history.findViewById(R.id.refresh_list_button).performClick();
		assertTrue(AlertsFragmentTest.until(() -> history.findViewById(R.id.no_new_alerts).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, history.findViewById(R.id.api_failed).getVisibility());
		history.findViewById(R.id.show_old_alerts).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.recycler_view).getVisibility());
		// The link shows the list with that single old alert.
		assertEquals(1, ((HeaderViewRecyclerAdapter<?>) ((RecyclerView) history.findViewById(R.id.recycler_view)).getAdapter()).getWrappedItemCount());
	}
}
