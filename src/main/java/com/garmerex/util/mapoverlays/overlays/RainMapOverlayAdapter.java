/*
 * Weather map overlay fixed to the precip24hr layer, with its own name.
 */
package com.garmerex.util.mapoverlays.overlays;

public class RainMapOverlayAdapter extends WeatherMapOverlayAdapter {
	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_RAIN_TITLE";
	}
	
	@Override
	public String getLayerName() {
		return "precip24hr";
	}
}
