/*
 * Contract for each map overlay: getData loads content and reports through OnDataUpdateListener,
 * populateMap draws it and returns bounds or null, and getObjectForMarker with getInfoWindow turn
 * a tapped marker into a popup view.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public interface MapOverlayAdapter {
	public interface OnDataUpdateListener {
		public void onUpdate(MapOverlayAdapter adapter);
		public void onFailed(MapOverlayAdapter adapter);
	}
	
	public String getOverlayName();
	
	public LatLngBounds populateMap(Context context, GoogleMap map);
	
	public void getData(Context context, OnDataUpdateListener listener);
	
	public View getInfoWindow(Context context, Object obj);
	
	public Object getObjectForMarker(Marker m);
	
	public boolean isEmpty();
}
