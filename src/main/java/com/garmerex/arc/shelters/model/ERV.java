/*
 * Map point for an ERV, placed by its ERVPosition and titled by its number rather than by an
 * address.
 */
package com.garmerex.arc.shelters.model;

import android.content.Context;
import android.text.format.DateUtils;

import com.garmerex.arc.shelters.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ERV extends PointOfInterest {
    private String number;
    private ERVPosition position;
    private List<Resource> resources;

    @Override
    public int getIcon() {
        return R.drawable.ic_erv;
    }

    @Override
    public LatLng getLatLng() {
        // With no position there is no LatLng, so the base createMapMarker returns null and no
        // marker is drawn.
        if (position != null) {
            return new LatLng(position.getLatitude(), position.getLongitude());
        }
        return null;
    }

    @Override
    public int getMapIcon() {
        return R.drawable.ic_marker_erv;
    }

    /**
     * No address means the base marker gets no city snippet; createMapMarker below sets its own.
     */
    @Override
    public Address getAddress() {
        return null;
    }

    @Override
    public String getName() {
        return number;
    }

    @Override
    public MarkerOptions createMapMarker(Context context) {
        MarkerOptions options = super.createMapMarker(context);
        // options is null whenever position or number is null. A timestamp of 90 becomes 90000 ms
        // before it is formatted as an abbreviated date and time.
        if (options != null && position != null) {
            // The timestamp is taken to be in seconds, so it is turned into milliseconds for
            // DateUtils.
            options.snippet(DateUtils.formatDateTime(context, position.getTimestamp() * DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }
        return options;
    }
}
