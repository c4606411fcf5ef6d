/*
 * Shows shelters from the PointsOfInterestManager singleton as markers on a Google map. The
 * adapter keeps no list of its own, so isEmpty and populateMap both read
 * getShelterPointsOfInterest at call time. populateMap records each marker's shelter for
 * getObjectForMarker and returns bounds around the added markers. getData calls the manager's
 * update and relays the outcome to the listener.
 */
package com.garmerex.arc.shelters.view.adapter;

import android.content.Context;
import android.view.View;

import com.garmerex.arc.shelters.manager.PointsOfInterestManager;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.maps.util.MapBoundsBuilder;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheltersMapOverlayAdapter implements MapOverlayAdapter {
	/**
	 * Rebuilt on every populateMap call, so markers from earlier calls no longer resolve to a
	 * shelter.
	 */
	private Map<Marker, Object> markerObjectMap = new HashMap<>();

	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_SHELTERS_TITLE";
	}

	@Override
	public Object getObjectForMarker(Marker marker) {
		return markerObjectMap.get(marker);
	}

	@Override
	public View getInfoWindow(Context context, Object object) {
		return null;
	}

	@Override
	public boolean isEmpty() {
		// Reads live manager data, so the result can change after getData completes.
		return PointsOfInterestManager.getInstance().getShelterPointsOfInterest().isEmpty();
	}

	@Override
	public LatLngBounds populateMap(Context context, GoogleMap googleMap) {
		MapBoundsBuilder bounds = new MapBoundsBuilder();
		markerObjectMap.clear();

		// Fetched fresh on each call, so repopulating after an update picks up the new shelters.
		List<? extends PointOfInterest> shelters = PointsOfInterestManager.getInstance().getShelterPointsOfInterest();
		for (PointOfInterest shelter : shelters) {
			MarkerOptions mapMarker = shelter.createMapMarker(context);
			// A shelter whose createMapMarker returns null gets no marker and is left out of the
			// bounds.
			if (mapMarker != null) {
				Marker marker = googleMap.addMarker(mapMarker);
				markerObjectMap.put(marker, shelter);
				bounds.include(marker.getPosition());
			}
		}
		return bounds.build();
	}

	@Override
	public void getData(Context context, final OnDataUpdateListener listener) {
		// update rather than updateVaFacilities, unlike the points-of-interest adapter.
		PointsOfInterestManager.getInstance().update(context, new PointsOfInterestManager.OnUpdateListener() {
			@Override
			public void onUpdate() {
				listener.onUpdate(SheltersMapOverlayAdapter.this);
			}

			@Override
			public void onUpdateFailed() {
				listener.onFailed(SheltersMapOverlayAdapter.this);
			}
		});
	}
}
