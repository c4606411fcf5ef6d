/*
 * Models a fixed location whose address and coordinates sit in a nested position object, and
 * exposes them through the point-of-interest accessors with the shelter icon and fixed map marker.
 */
package com.garmerex.arc.shelters.model;

import android.text.TextUtils;

import com.garmerex.arc.shelters.R;
import com.google.android.gms.maps.model.LatLng;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * StaticLocation model object
 */
@EqualsAndHashCode(callSuper = true)
@ToString
@Data
public class StaticLocation extends PointOfInterest {

    private String comments;
    private String name;
    private StaticLocationPosition position;

    @Override
    public Address getAddress() {
        // The address comes only from the nested position; with no position the result is null.
        if (position != null) {
            return position.getAddress();
        }
        return null;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_shelter;
    }

    @Override
    public LatLng getLatLng() {
        // Both the position and its coordinates must be present; either missing gives null,
        // otherwise each call builds a new LatLng.
        if (position != null && position.getCoordinates() != null) {
            return new LatLng(position.getCoordinates().getLatitude(), position.getCoordinates().getLongitude());
        }
        return null;
    }

    @Override
    public int getMapIcon() {
        return R.drawable.ic_marker_fixed;
    }

    @Override
    public String getName() {
        // A null or empty name defers to the parent's getName.
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return super.getName();
        }
    }
}
