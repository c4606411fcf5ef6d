/*
 * Tests how AlertFeedController filters and groups feed alerts under Robolectric. Alerts are built
 * with an event, a category equal to the event times 100, a place and an effective time some hours
 * in the past. Deletion is marked by writing the alert's id into the "deleted_alerts" preferences.
 * The hub test runs removeDeleted, then groupAndSortAlerts. The history test buckets alerts by
 * age, then removes deleted ones from the buckets.
 */
package com.garmerex.arc.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.Timestamp;
import com.garmerex.alerts.model.alert.DefaultAlert;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.AlertFeedController.DateGroup;
import com.garmerex.arc.model.AlertGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertFeedControllerTest {
	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600_000L;
	private final Context context = RuntimeEnvironment.getApplication();

	private static Alert alert(String id, int event, String placeId, long age) {
		DefaultAlert alert = new DefaultAlert();
		alert.setId(id);
		alert.setEvent(event);
		// An event that no hazard lists is expected to group under this category: event 5 gives
		// group 500 below.
		alert.setCategory(event * 100);
		MonitoredLocation place = new MonitoredLocation();
		place.setIdentifier(placeId);
		alert.setLocation(place);
		Timestamp timestamps = new Timestamp();
		// The effective time is the age before now, so an age of 0 means just now.
		timestamps.setEffective(System.currentTimeMillis() - age);
		alert.setTimestamps(timestamps);
		return alert;
	}

	private void delete(String id) {
		// Only the presence of the key marks an alert as deleted. commit writes synchronously, so
		// the next read already sees it.
		context.getSharedPreferences("deleted_alerts", Context.MODE_PRIVATE).edit().putString(id, "").commit();
	}

	@Test
	public void hubGroupsByHazardAndPlaceNewestFirstWithoutDeleted() {
		DisasterManager disasters = new DisasterManager();
		// Hazard 10 covers events 1 and 2, and event 5 belongs to no hazard.
		disasters.parse("[{\"id\":10,\"events\":[{\"id\":1},{\"id\":2}]}]");
		Alert older = alert("a", 1, "home", 3 * HOUR);
		Alert newer = alert("b", 2, "home", HOUR);
		Alert elsewhere = alert("c", 5, "work", HOUR / 2);
		Alert deleted = alert("d", 1, "home", HOUR / 6);
		// d is the newest home alert, so a wrong first place in the home group would show if it
		// were not removed.
		delete("d");

		List<Alert> shown = AlertFeedController.removeDeleted(context, Arrays.asList(older, newer, elsewhere, deleted));
		List<AlertGroup> groups = AlertFeedController.groupAndSortAlerts(disasters, shown);

		assertEquals(2, groups.size());
		// The work group comes first because its alert, at 30 minutes old, is newer than the
		// newest home alert at one hour.
		assertEquals(500, groups.get(0).getDisasterId());
		assertEquals(Arrays.asList(elsewhere), groups.get(0).getAlerts());
		assertEquals(10, groups.get(1).getDisasterId());
		assertEquals("home", groups.get(1).getLocationId());
		// Within a group, alerts run newest first, and the deleted d is absent.
		assertEquals(Arrays.asList(newer, older), groups.get(1).getAlerts());
		// A null list gives an empty list rather than an exception.
		assertEquals(0, AlertFeedController.removeDeleted(context, (List<Alert>) null).size());
	}

	@Test
	public void historyGroupsByAgeNewestGroupFirstAndDropsGroupsLeftEmpty() {
		Alert old = alert("old", 1, "home", 60 * 24 * HOUR);
		Alert recent = alert("recent", 1, "home", 3 * 24 * HOUR);
		Alert now = alert("now", 1, "home", 0);
		Alert gone = alert("gone", 1, "home", 10 * 24 * HOUR);
		delete("gone");

		// Grouping by date does not filter deletions: gone, at 10 days old, is the only alert in
		// THIS_MONTH.
		HashMap<DateGroup, List<Alert>> byDate = AlertFeedController.groupAndSortAlertsByDate(Arrays.asList(old, gone, recent, now));
		assertEquals(Arrays.asList(DateGroup.TODAY, DateGroup.THIS_WEEK, DateGroup.THIS_MONTH, DateGroup.OLDER), new ArrayList<>(byDate.keySet()));

		byDate = AlertFeedController.removeDeleted(context, byDate);
		// THIS_MONTH held only gone, so removing it drops the whole bucket instead of leaving an
		// empty list.
		assertEquals(Arrays.asList(DateGroup.TODAY, DateGroup.THIS_WEEK, DateGroup.OLDER), new ArrayList<>(byDate.keySet()));
		assertEquals(Arrays.asList(now), byDate.get(DateGroup.TODAY));
		assertEquals(Arrays.asList(old), byDate.get(DateGroup.OLDER));
	}
}
