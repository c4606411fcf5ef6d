/*
 * Turns timestamp strings in the DATE_FORMAT pattern into Date values, or into date or time text
 * formatted to the device settings of the given Context. Each method builds its own
 * SimpleDateFormat, parses, and returns null after printing the stack trace when parsing fails.
 */
package com.garmerex.util.lib;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * Z reads a numeric zone offset such as -0500 after the seconds.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static String getShortFormattedDate(Context context, String dateString) {
		try {
			// A new formatter on each call means no SimpleDateFormat instance is shared between
			// callers.
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
			long timestamp = dateFormat.parse(dateString).getTime();
			// getDateFormat follows the user's locale and date order; getFormattedTime uses
			// getTimeFormat the same way.
			return DateFormat.getDateFormat(context).format(new Date(timestamp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Date getDate(String dateString) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
			long timestamp = dateFormat.parse(dateString).getTime();
			return new Date(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getFormattedTime(Context context, String dateString) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
			long timestamp = dateFormat.parse(dateString).getTime();
			return DateFormat.getTimeFormat(context).format(new Date(timestamp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
}
