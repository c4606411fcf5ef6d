/*
 * Shows the windSpeed layer of the weather tile overlay under its own title key.
 */
package com.garmerex.util.mapoverlays.overlays;

public class WindspeedMapOverlayAdapter extends WeatherMapOverlayAdapter{

    @Override
    public String getLayerName() {
        return "windSpeed";
    }

    @Override
    public String getOverlayName() {
        return "_MAPS_LAYER_WINDSPEED_TITLE";
    }
}
