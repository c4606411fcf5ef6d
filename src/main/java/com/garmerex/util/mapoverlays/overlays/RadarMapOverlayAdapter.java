/*
 * Weather map overlay fixed to the radar layer, with its own name.
 */
package com.garmerex.util.mapoverlays.overlays;

public class RadarMapOverlayAdapter extends WeatherMapOverlayAdapter {
	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_RADAR_TITLE";
	}
	
	@Override
	public String getLayerName() {
		return "radar";
	}
}
