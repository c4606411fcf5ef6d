package com.garmerex.alerts.constant;

import android.util.SparseArray;

/**
 * Names of the alerts server's integer category and event codes. Category codes are the hazard
 * ids of data/disasters.json; each hazard's own event shares its code.
 */
public class AlertConstants {
	/**
	 * A name's index plus one is its server code, so new names go only at the end.
	 */
	private static final String[] NAMES = {"earthquake", "flood", "heatwave", "hurricane", "nuclear", "storm", "tornado",
			"tsunami", "volcano", "wildfire", "winter", "coastal", "wind", "air", "traffic"};
	private static SparseArray<String> names;

	/**
	 * Codes 1 to 15, in the order of NAMES.
	 */
	public static SparseArray<String> getCategories() {
		if (names == null) {
			SparseArray<String> array = new SparseArray<>();
			for (int i = 0; i < NAMES.length; i++) {
				array.put(i + 1, NAMES[i]);
			}
			names = array;
		}
		return names;
	}

	/**
	 * Events share the category codes, so this is the very same array, and a change to it changes
	 * both.
	 */
	public static SparseArray<String> getEvents() {
		return getCategories();
	}
}
