/*
 * Pairs each map annotation role with an Android ARGB colour int and the matching Google Maps
 * marker hue.
 */
package com.garmerex.arc.lib;

import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public enum AnnotationColor {
    DEFAULT(Color.YELLOW, BitmapDescriptorFactory.HUE_YELLOW),
    USER_LOCATION(Color.BLUE, BitmapDescriptorFactory.HUE_BLUE),
    MONITORED_LOCATION(Color.RED, BitmapDescriptorFactory.HUE_RED);

    private int color;
    /**
     * Marker hue in degrees, as BitmapDescriptorFactory expects.
     */
    private float hue;

    public float getHue() {
        return hue;
    }

    public int getColor() {
        return color;
    }

    AnnotationColor(int colour, float hue) {
        this.color = colour;
        this.hue = hue;
    }
}
