package com.garmerex.arc.hzd.feed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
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

/** J8 the history and J9 the details of one alert, against the replacement server. */
@RunWith(ReplacementServerRunner.class)
public class AlertDetailsFragmentTest {

	private static AlertDetailsActivity open(String id) {
		NotificationAlert alert = new NotificationAlert();
		alert.setId(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDetailsActivity.class).putExtra("alert", alert).putExtra("notification_extra", true);
		return Robolectric.buildActivity(AlertDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void detailsComeFromTheServerWithTheAreaOnTheMapAndAnUnknownAlertShowsTheErrorWithReload() {
		AlertsFragmentTest.signUpWithPlaces();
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

		AlertDetailsActivity missing = open("no-such-alert");
		View error = missing.findViewById(R.id.error_container);
		assertTrue(AlertsFragmentTest.until(() -> error.getVisibility() == View.VISIBLE));
		missing.findViewById(R.id.reload_button).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(AlertsFragmentTest.until(() -> error.getVisibility() == View.VISIBLE));
	}

	@Test
	public void historyListsTheAlertsOfThePlacesAndShowsNoAlertsWhenNoneMeetThem() {
		UserManager users = AlertsFragmentTest.signUpWithPlaces();
		AllAlertsActivity history = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
		RecyclerView list = history.findViewById(R.id.recycler_view);
		assertTrue(AlertsFragmentTest.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3));
		assertEquals(View.GONE, history.findViewById(R.id.empty_container).getVisibility());

		users.getUser().setLocations(new MonitoredLocation[] {users.getUser().getLocations()[2]});
		users.syncToServer();
		AllAlertsActivity empty = Robolectric.buildActivity(AllAlertsActivity.class).setup().get();
		assertTrue(AlertsFragmentTest.until(() -> empty.findViewById(R.id.no_alerts).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_container).getVisibility());
	}
}
