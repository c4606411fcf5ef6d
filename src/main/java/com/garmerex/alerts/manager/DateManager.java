package com.garmerex.alerts.manager;

import android.text.format.DateUtils;

/**
 * Turns times into text relative to now.
 */
public class DateManager {
	private static DateManager instance;

	public static DateManager getInstance() {
		if (instance == null) {
			instance = new DateManager();
		}
		return instance;
	}

	/**
	 * E.g. "5 minutes ago", "in 2 hours"; a date once more than a week away.
	 */
	public TimeAgo timeAgo(double epochMs) {
		TimeAgo result = new TimeAgo();
		// Uses minute resolution, so differences under a minute are not shown in seconds. It is
		// measured against the device clock at call time.
		result.longFormattedDate = DateUtils.getRelativeTimeSpanString((long) epochMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
		return result;
	}

	public static class TimeAgo {
		public String longFormattedDate;
	}
}
