/*
 * Stores a coordinate list in longitude, latitude order and reads each axis from it.
 */
package com.garmerex.arc.shelters.model;

import java.io.Serializable;
import java.util.List;

/**
 * VAFacilityLocation model object
 */
public class VAFacilityLocation implements Serializable {
    protected List<Float> coordinates;

    public float getLongitude() {
        // Both getters need at least two entries; with a null list or one entry they return 0, so
        // [12.5] gives 0 for both.
        if (coordinates != null && coordinates.size() > 1) {
            return coordinates.get(0);
        } else {
            return 0;
        }
    }

    public float getLatitude() {
        if (coordinates != null && coordinates.size() > 1) {
            return coordinates.get(1);
        } else {
            return 0;
        }
    }
}
