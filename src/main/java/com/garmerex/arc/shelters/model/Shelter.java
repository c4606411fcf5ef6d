/*
 * Holds a shelter record as a point of interest, serving its own position, address and name
 * through the shared accessors with the shelter icon and fixed marker; equality also compares the
 * parent's fields.
 */
package com.garmerex.arc.shelters.model;

import android.text.TextUtils;

import com.garmerex.arc.shelters.R;
import com.google.android.gms.maps.model.LatLng;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString
@Data
public class Shelter extends PointOfInterest {

    private long shelterId;
    private long agencyId;
    private String agencyName;
    private LatLngCoordinate position;
    private Address address;
    private String name;

    @Override
    public Address getAddress() {
        return address;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_shelter;
    }

    @Override
    public LatLng getLatLng() {
        // Without a position the result is null rather than a default point; otherwise each call
        // builds a new LatLng from the stored lat and lng.
        if (position != null) {
            return new LatLng(position.getLat(), position.getLng());
        }
        return null;
    }

    @Override
    public int getMapIcon() {
        return R.drawable.ic_marker_fixed;
    }

    @Override
    public String getName() {
        // A null or empty name falls back to the parent's getName.
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return super.getName();
        }
    }
}
