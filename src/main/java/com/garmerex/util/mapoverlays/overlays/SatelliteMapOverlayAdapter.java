/*
 * Weather map overlay fixed to the sat layer, with its own name.
 */
package com.garmerex.util.mapoverlays.overlays;

public class SatelliteMapOverlayAdapter extends WeatherMapOverlayAdapter {
	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_SATELLITE_TITLE";
	}
	
	@Override
	public String getLayerName() {
		return "sat";
	}
}
