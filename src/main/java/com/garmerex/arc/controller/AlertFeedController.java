package com.garmerex.arc.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.Timestamp;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.model.AlertGroup;
import com.garmerex.sharedclasses.helper.CategoryHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Orders the alert feeds: alerts newest first, in groups by hazard and place or by age, and
 * without the alerts the user deleted.
 */
public class AlertFeedController {
	/**
	 * The preferences file's keys are the ids of deleted alerts. Only a key's presence is checked,
	 * never its value.
	 */
	private static final String DELETED_ALERTS = "deleted_alerts";

	/**
	 * Age groups of the all-alerts list, newest first. Their bits stay clear of the list's header
	 * and footer flags (0x20, 0x200) and its normal type (0x2).
	 */
	public enum DateGroup {
		/**
		 * Declaration order is list order, because groupAndSortAlertsByDate creates the groups in
		 * values() order.
		 */
		TODAY(0x1), YESTERDAY(0x4), THIS_WEEK(0x8), THIS_MONTH(0x10), OLDER(0x40);

		private final int bitValue;

		DateGroup(int bitValue) {
			this.bitValue = bitValue;
		}

		public int getBitValue() {
			return bitValue;
		}
	}

	private static final Comparator<Alert> NEWEST_FIRST = new Comparator<Alert>() {
		@Override
		public int compare(Alert a, Alert b) {
			// b before a gives descending times, so alerts with no known time (0) come last.
			return Long.compare(getTime(b), getTime(a));
		}
	};

	/**
	 * The alerts (never null) less those whose ids are kept as deleted.
	 */
	public static List<Alert> removeDeleted(Context context, List<Alert> alerts) {
		List<Alert> kept = new ArrayList<>();
		if (alerts == null) {
			return kept;
		}
		SharedPreferences deleted = context.getSharedPreferences(DELETED_ALERTS, Activity.MODE_PRIVATE);
		for (Alert alert : alerts) {
			// Null alerts are dropped. Alerts without an id cannot be marked deleted and are kept.
			if (alert != null && (alert.getId() == null || !deleted.contains(alert.getId()))) {
				kept.add(alert);
			}
		}
		return kept;
	}

	/**
	 * The same groups in the same order, less deleted alerts; groups left empty are dropped.
	 */
	public static HashMap<DateGroup, List<Alert>> removeDeleted(Context context, HashMap<DateGroup, List<Alert>> groups) {
		// A LinkedHashMap keeps the given order, though the return type only names HashMap.
		LinkedHashMap<DateGroup, List<Alert>> kept = new LinkedHashMap<>();
		for (Map.Entry<DateGroup, List<Alert>> entry : groups.entrySet()) {
			List<Alert> alerts = removeDeleted(context, entry.getValue());
			if (!alerts.isEmpty()) {
				kept.put(entry.getKey(), alerts);
			}
		}
		return kept;
	}

	/**
	 * One group per hazard and place, alerts newest first, the group with the newest alert first.
	 */
	public static List<AlertGroup> groupAndSortAlerts(DisasterManager disasterManager, List<Alert> alerts) {
		Map<String, AlertGroup> groups = new LinkedHashMap<>();
		// Copied so that the caller's list is not reordered. A null list counts as empty.
		List<Alert> sorted = new ArrayList<>(alerts == null ? Collections.<Alert>emptyList() : alerts);
		Collections.sort(sorted, NEWEST_FIRST);

		for (Alert alert : sorted) {
			int disasterId = CategoryHelper.getCategoryId(alert, disasterManager);
			String locationId = alert.getLocation() != null ? alert.getLocation().getIdentifier() : null;
			// A missing place gives "null" in the key, so all placeless alerts of one hazard share
			// a group, e.g. "3/null".
			String key = disasterId + "/" + locationId;
			AlertGroup group = groups.get(key);
			if (group == null) {
				// Groups are made while walking newest first, so insertion order already puts the
				// group with the newest alert first.
				group = new AlertGroup(disasterId, locationId);
				groups.put(key, group);
			}
			group.getAlerts().add(alert);
		}
		return new ArrayList<>(groups.values());
	}

	/**
	 * Alerts by age, the newest group first and each group newest first; only groups that have
	 * alerts are present, in that order.
	 */
	public static HashMap<DateGroup, List<Alert>> groupAndSortAlertsByDate(List<Alert> alerts) {
		LinkedHashMap<DateGroup, List<Alert>> groups = new LinkedHashMap<>();
		// Every group exists up front, so get() below never returns null and the map keeps enum
		// order.
		for (DateGroup group : DateGroup.values()) {
			groups.put(group, new ArrayList<Alert>());
		}
		List<Alert> sorted = new ArrayList<>(alerts == null ? Collections.<Alert>emptyList() : alerts);
		Collections.sort(sorted, NEWEST_FIRST);

		// One "now" for the whole pass, so the clock moving mid-loop cannot split alerts across a
		// boundary.
		long now = System.currentTimeMillis();
		for (Alert alert : sorted) {
			groups.get(dateGroupOf(getTime(alert), now)).add(alert);
		}

		LinkedHashMap<DateGroup, List<Alert>> present = new LinkedHashMap<>();
		for (Map.Entry<DateGroup, List<Alert>> entry : groups.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				present.put(entry.getKey(), entry.getValue());
			}
		}
		return present;
	}

	static DateGroup dateGroupOf(long time, long now) {
		// Unknown times (0 or less) count as OLDER.
		if (time <= 0) {
			return DateGroup.OLDER;
		}
		// Boundaries are local midnights in the device's time zone. Future times are at or after
		// today's midnight, so they count as TODAY.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (time >= day.getTimeInMillis()) return DateGroup.TODAY;
		day.add(Calendar.DAY_OF_YEAR, -1);
		if (time >= day.getTimeInMillis()) return DateGroup.YESTERDAY;
		// THIS_WEEK starts 7 midnights before today's and THIS_MONTH starts 30. Days are added by
		// the calendar, so clock changes do not shift these bounds.
		day.add(Calendar.DAY_OF_YEAR, -6);
		if (time >= day.getTimeInMillis()) return DateGroup.THIS_WEEK;
		day.add(Calendar.DAY_OF_YEAR, -23);
		if (time >= day.getTimeInMillis()) return DateGroup.THIS_MONTH;
		return DateGroup.OLDER;
	}

	/**
	 * When the alert took effect (else when it was made), in ms; 0 when unknown.
	 */
	static long getTime(Alert alert) {
		Timestamp timestamps = alert.getTimestamps();
		if (timestamps == null) {
			return 0;
		}
		long time = parse(timestamps.getEffective());
		// Uses the effective time when it parses to a positive value, else the created time, else
		// 0.
		return time > 0 ? time : parse(timestamps.getCreated());
	}

	private static long parse(String value) {
		if (value == null) {
			return 0;
		}
		// Offsets come as "+0000" or "+00:00" (or "Z").
		for (String format : new String[]{"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX"}) {
			try {
				// A new formatter on each try, because SimpleDateFormat is not thread-safe.
				// Fractional seconds, e.g. ":00.5Z", match neither form and give 0.
				return new SimpleDateFormat(format, Locale.US).parse(value).getTime();
			} catch (ParseException e) {
				// try the next form
			}
		}
		return 0;
	}
}
