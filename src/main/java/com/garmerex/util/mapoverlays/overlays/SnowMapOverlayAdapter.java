package com.garmerex.util.mapoverlays.overlays;

public class SnowMapOverlayAdapter extends WeatherMapOverlayAdapter {
	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_SNOW_TITLE";
	}
	
	@Override
	public String getLayerName() {
		return "snow24hr";
	}
}
