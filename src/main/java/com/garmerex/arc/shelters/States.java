/*
 * Maps US postal codes to full state and territory names, filled once from a flat code/name array
 * when the class loads. Lookups trim and upper-case the input, so " ny " gives "New York", and
 * anything that is not a known code comes back unchanged.
 */
package com.garmerex.arc.shelters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * US state and territory names by their postal codes.
 */
public class States {
    /**
     * Keyed by upper-case two-letter code, with the display name as the value.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        String[] pairs = {
                "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
                "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
                "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
                "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
                "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota",
                "MS", "Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
                "NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
                "NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon",
                "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
                "TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia",
                "WA", "Washington", "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming",
                "AS", "American Samoa", "GU", "Guam", "MP", "Northern Mariana Islands", "PR", "Puerto Rico",
                "VI", "U.S. Virgin Islands"
        };
        // Steps by two because the array alternates a code at each even index with its name at the
        // next.
        for (int i = 0; i < pairs.length; i += 2) {
            NAMES.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * The full name for a postal code; anything else (a full name, "Other", null) comes back as
     * given.
     */
    public static String getFullStateName(String state) {
        if (state == null) {
            return null;
        }
        // Locale.US keeps upper-casing independent of the device locale; under a Turkish locale,
        // for example, "il" would not become "IL".
        String name = NAMES.get(state.trim().toUpperCase(Locale.US));
        // The argument is returned as given, untrimmed, when no code matches, so "Texas" stays
        // "Texas".
        return name != null ? name : state;
    }
}
