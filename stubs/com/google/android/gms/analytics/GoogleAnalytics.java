// Stand-in for Google Analytics v4 (play-services-analytics; the served 17.0.0 does not resolve, its play-services-analytics-impl is not served): hands out one tracker per id, each keeping its hits.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * Ignored here; the library dispatches queued hits this often.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}

	/** The same id gives the same tracker, so a run can read back its hits. */
	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) trackers.put(trackingId, tracker = new Tracker(trackingId));
		return tracker;
	}
}
