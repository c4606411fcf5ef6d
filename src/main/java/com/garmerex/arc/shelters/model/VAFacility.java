/*
 * Models a VA facility as a point of interest, translating its nested address, contact and
 * location objects into the shared accessors. The Address, LatLng and the fax, phone and URL
 * arrays are built afresh on each call from those nested objects. Missing nested data gives null
 * for the address and the map position, and zero-length arrays for fax numbers, phone numbers and
 * URLs.
 */
package com.garmerex.arc.shelters.model;

import android.text.TextUtils;

import com.garmerex.arc.shelters.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * VAFacility model object
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class VAFacility extends PointOfInterest {
    protected VAFacilityAddress address;
    protected VAFacilityContact contact;
    protected String division;
    protected String facilityId;
    protected VAFacilityLocation location;
    protected String name;
    protected String region;
    protected String type;
    protected String url;

    @Override
    public Address getAddress() {
        // Convert into a just-in-time Address; none without a VA address
        if (address == null) {
            return null;
        }
        // Only the first address line is copied, and number and road are set to null explicitly,
        // so the built Address never carries values for them.
        Address just = new Address();
        just.setAddress(address.getLine1());
        just.setZip(address.getPostalCode());
        just.setState(address.getState());
        just.setCity(address.getLocality());
        just.setCounty(address.getCountry());
        just.setNumber(null);
        just.setRoad(null);
        return just;
    }

    public VAFacilityContact getContact() {
        return contact;
    }

    @Override
    public String[] getFaxNumbers() {
        String[] items = {};
        // The fax field is read directly, not through getFaxNumber, so a null or empty fax gives a
        // zero-length array and leaves the contact unchanged.
        if (contact != null && !TextUtils.isEmpty(contact.getFax())) {
            items = new String[]{contact.getFax()};
        }
        return items;
    }

    public String getDivision() {
        return division;
    }

    public String getFacilityId() {
        return facilityId;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_generic;
    }

    @Override
    public LatLng getLatLng() {
        // With no location the result is null, as for the other point types.
        float lat = 0.0f;
        float lng = 0.0f;
        // The float values widen to doubles in LatLng; a location holding fewer than two
        // coordinates still yields a LatLng of 0,0 rather than null.
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        return location != null ? new LatLng(lat, lng) : null;
    }

    public VAFacilityLocation getLocation() {
        return location;
    }

    @Override
    public int getMapIcon() {
        return R.drawable.ic_marker_generic;
    }

    @Override
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return super.getName();
        }
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String[] getPhoneNumbers() {
        // A missing contact or a null phone list both give an empty array; a list of two numbers
        // becomes a two-element array.
        List<String> numbers = contact != null ? contact.getPhone() : null;
        if (numbers == null) {
            numbers = Collections.emptyList();
        }
        return numbers.toArray(new String[0]);
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String[] getUrls() {
        String[] items = {};
        // A null or empty url gives a zero-length array, otherwise a single-element one.
        if (!TextUtils.isEmpty(url)) {
            items = new String[]{url};
        }
        return items;
    }
}
