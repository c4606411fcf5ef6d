/*
 * Groups points of interest by the full name of their address state for a feed listing. Items
 * without a name are dropped, and items lacking an address or state go under Other. Groups live in
 * a TreeMap ordered case-insensitively by state name with Other last. Each group is a TreeSet, so
 * items sort by PointOfInterest's natural ordering, and items that ordering treats as equal
 * collapse into one.
 */
package com.garmerex.arc.shelters.controller;

import android.text.TextUtils;

import com.garmerex.arc.shelters.States;
import com.garmerex.arc.shelters.model.PointOfInterest;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SheltersFeedController {

    private static final String OTHER_STATE = "Other";

    public static Map<String, Set<PointOfInterest>> sortAndGroupFeed(final Iterable<? extends PointOfInterest> allShelterItems) {
        // Null input yields an immutable empty map rather than null.
        if (allShelterItems == null) {
            return Collections.emptyMap();
        }
        // Each key goes through States.getFullStateName again before comparing. Whenever the
        // converted form is Other, that key sorts after every other key, and two such keys compare
        // equal.
        Map<String, Set<PointOfInterest>> groupedItems = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String state1 = States.getFullStateName(o1);
                String state2 = States.getFullStateName(o2);
                if (OTHER_STATE.equals(state1) && OTHER_STATE.equals(state2))
                    return 0;
                else if (OTHER_STATE.equals(state1))
                    return 1;
                else if (OTHER_STATE.equals(state2))
                    return -1;
                else
                    return String.CASE_INSENSITIVE_ORDER.compare(state1, state2);
            }
        });

        for (PointOfInterest i : allShelterItems) {
            if (i != null && i.getName() != null) {
                String state = OTHER_STATE;

                if (i.getAddress() != null && !TextUtils.isEmpty(i.getAddress().getState())) {
                    state = States.getFullStateName(i.getAddress().getState());
                }

                if (!groupedItems.containsKey(state)) {
                    groupedItems.put(state, new TreeSet<PointOfInterest>());
                }

                groupedItems.get(state).add(i);
            }
        }

        return groupedItems;
    }

}
