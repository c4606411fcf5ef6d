/*
 * Mutable pair of a distance and a Google Maps Polygon, with plain getters and setters and a
 * constructor that sets both at once.
 */
package com.garmerex.arc.model;

import com.google.android.gms.maps.model.Polygon;

public class FipsArea {
    double distance;
    Polygon polygon;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public void setPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    public FipsArea(double distance, Polygon polygon) {
        this.distance = distance;
        this.polygon = polygon;
    }
}
