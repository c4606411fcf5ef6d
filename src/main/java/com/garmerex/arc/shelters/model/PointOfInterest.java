/*
 * Base for anything drawn on the map: subclasses supply address, position and icons, and this
 * class turns them into a Google Maps marker, a display name and a sort order. Lombok @Data gives
 * the shared id, created and status fields their accessors.
 */
package com.garmerex.arc.shelters.model;

import android.content.Context;
import android.text.TextUtils;

import com.garmerex.arc.shelters.States;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import lombok.Data;

@Data
public abstract class PointOfInterest implements Comparable<PointOfInterest>, Serializable {
    protected long id;
    protected long created;
    protected int status;

    /**
     * Returns null unless both a position and a name exist, so callers must check before adding
     * the marker. The snippet joins city, county and full state name with ", ", dropping nulls; a
     * city of "Austin", a county of "Travis" and a null state name give "Austin, Travis".
     */
    public MarkerOptions createMapMarker(Context context) {
        LatLng latLng = getLatLng();
        String title = getName();
        if (latLng != null && title != null) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(latLng);
            marker.icon(BitmapDescriptorFactory.fromResource(getMapIcon()));
            marker.title(title);
            Address address = getAddress();
            if (address != null) {
                Collection<String> infoList = new ArrayList<>(
                    Arrays.asList(address.getCity(), address.getCounty(), States.getFullStateName(address.getState()))
                );
                infoList.removeAll(Collections.singleton(null));
                String info = TextUtils.join(", ", infoList);
                marker.snippet(info);
            }
            return marker;
        }
        return null;
    }

    /**
     * The default name is the address city; a subclass with no address or no city gets null, which
     * also means no marker is made.
     */
    public String getName() {
        if (getAddress() != null && !TextUtils.isEmpty(getAddress().getCity())) {
            return getAddress().getCity();
        }
        return null;
    }

    public abstract Address getAddress();

    public abstract int getIcon();

    public abstract LatLng getLatLng();

    public abstract int getMapIcon();

    @Override
    public int compareTo(PointOfInterest another) {
        // Names can be null, and CASE_INSENSITIVE_ORDER throws on null, so sorting items without a
        // name fails. Points of one name are ordered by id, so none is taken for another.
        int order = String.CASE_INSENSITIVE_ORDER.compare(getName(), another.getName());
        return order != 0 ? order : Long.compare(id, another.id);
    }

    /**
     * These defaults are empty arrays, never null, so callers can loop over them without a null
     * check.
     */
    public String[] getPhoneNumbers() {
        return new String[0];
    }

    public String[] getFaxNumbers() {
        return new String[0];
    }

    public String[] getUrls() {
        return new String[0];
    }
}
