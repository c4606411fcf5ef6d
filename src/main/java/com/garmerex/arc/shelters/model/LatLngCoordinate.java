/*
 * Latitude and longitude pair under the short names lat and lng, with accessors from Lombok.
 */
package com.garmerex.arc.shelters.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class LatLngCoordinate implements Serializable {
    private double lat;
    private double lng;
}
