/*
 * Weather map overlay fixed to the cloudsFcst layer, with its own name.
 */
package com.garmerex.util.mapoverlays.overlays;

public class CloudMapOverlayAdapter extends WeatherMapOverlayAdapter {
	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_CLOUDS_TITLE";
	}
	
	@Override
	public String getLayerName() {
		return "cloudsFcst";
	}
}
