package com.garmerex.sharedclasses.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DistanceTextUtils {
    /**
     * Case-insensitive match on digits, with any decimal part, followed by "km", either directly or
     * after any single non-digit character. This matches "10km", "10 km", "2.5 km" and also "10xkm".
     */
    public final static Pattern KM_TEXT_REGEX = Pattern.compile("(\\d+(?:\\.\\d+)?\\Dkm|\\d+(?:\\.\\d+)?km)", Pattern.CASE_INSENSITIVE);
    public final static double KILOMETER_TO_MILE = 0.621371192;


    private static String convertKmToMile(String input) {
        // Removes the unit and its separator, so "10 km" leaves "10".
        String numbersOnly = input.replaceAll("(?i)(\\Dkm|km)", "");

        try {
            double kms = Double.parseDouble(numbersOnly);

             // "10 km" gives round(6.21371192) = "6 mi" and "2.5 km" gives "2 mi".
             return Math.round(kms * KILOMETER_TO_MILE) + " mi";
        } catch (NumberFormatException exception) {
            Log.e("3SC", "Could not parse kilometers with units: " + input);
            return input;
        }
    }

    public static String convertKmsToMiles(String text) {
        Matcher matcher = KM_TEXT_REGEX.matcher(text);
        StringBuffer converted = new StringBuffer();
        while (matcher.find()) {
            // Each match is converted where it stands, so "5 km" leaves "15 km" to its own match.
            matcher.appendReplacement(converted, Matcher.quoteReplacement(convertKmToMile(matcher.group(0))));
        }

        return matcher.appendTail(converted).toString();
    }

    /**
     * Format the description of the alert before showing to the user by converting kilometre distances to miles.
     */
    public static String formatDescription(String alertDescription) {
        return convertKmsToMiles(alertDescription);
    }
}
