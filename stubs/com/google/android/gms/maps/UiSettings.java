// Stand-in for the Google Maps SDK's UiSettings (play-services-maps): keeps the switches the code sets.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean gesturesEnabled = true, mapToolbarEnabled = true, zoomControlsEnabled;

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean areAllGesturesEnabled() {
		return gesturesEnabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
