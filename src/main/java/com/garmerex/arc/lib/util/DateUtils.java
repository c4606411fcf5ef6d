/*
 * Parses timestamps in the fixed pattern yyyy-MM-dd'T'HH:mm:ssZ and renders them again with the
 * device's date or time format. A value that fails to parse prints its stack trace and gives null.
 */
package com.garmerex.arc.lib.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Z expects a numeric offset such as +0100 or -0500 right after the seconds.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Returns null if the value does not match the format or is null.
     */
    public static String getShortFormattedDate(Context ctx, String value) {
        // A null value returns null before any parsing is attempted.
        if (value == null) {
            return null;
        }
        try {
            // parse(String) reads from the start of the value and ignores any text after the
            // offset.
            long timestamp = new SimpleDateFormat(DATE_FORMAT).parse(value).getTime();
            // getDateFormat(ctx) follows the user's date settings, so field order and separators
            // vary by device.
            return DateFormat.getDateFormat(ctx).format(new Date(timestamp));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

        public static Date getDate(String value) {
        try {
            long timestamp = new SimpleDateFormat(DATE_FORMAT).parse(value).getTime();
            return new Date(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFormattedTime(Context ctx, String value) {
        try {
            long timestamp = new SimpleDateFormat(DATE_FORMAT).parse(value).getTime();
            // getTimeFormat(ctx) follows the device's 12- or 24-hour setting.
            return DateFormat.getTimeFormat(ctx).format(new Date(timestamp));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
