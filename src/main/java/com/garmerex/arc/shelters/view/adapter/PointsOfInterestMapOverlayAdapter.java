/*
 * Shows a caller-supplied list of points of interest as markers on a Google map.
 * setPointsOfInterest stores the list, and populateMap turns each point into a marker, remembers
 * which point owns each marker so getObjectForMarker can resolve taps, and returns bounds around
 * the added markers. getData asks the PointsOfInterestManager singleton to run updateVaFacilities
 * and reports success or failure to the listener with this adapter. getData does not touch the
 * stored list itself.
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsOfInterestMapOverlayAdapter implements MapOverlayAdapter {
	/**
	 * Cleared at the start of every populateMap, so it only resolves markers from the latest
	 * population.
	 */
	private Map<Marker, Object> markerObjectMap = new HashMap<>();
	private List<? extends PointOfInterest> pointsOfInterest;

	public void setPointsOfInterest(List<? extends PointOfInterest> pointsOfInterest) {
		this.pointsOfInterest = pointsOfInterest;
	}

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
		// Null and empty lists both count as empty.
		return (pointsOfInterest == null || pointsOfInterest.isEmpty());
	}

	@Override
	public LatLngBounds populateMap(Context context, GoogleMap googleMap) {
		MapBoundsBuilder bounds = new MapBoundsBuilder();
		markerObjectMap.clear();

		if (pointsOfInterest == null) {
			// Swaps null for an empty list so the loop below runs zero times instead of throwing.
			pointsOfInterest = Collections.emptyList();
		}

		for (PointOfInterest pointOfInterest : this.pointsOfInterest) {
			MarkerOptions mapMarker = pointOfInterest.createMapMarker(context);
			// A point whose createMapMarker returns null gets no marker, no map entry and no part
			// in the bounds.
			if (mapMarker != null) {
				Marker marker = googleMap.addMarker(mapMarker);
				markerObjectMap.put(marker, pointOfInterest);
				bounds.include(marker.getPosition());
			}
		}
		return bounds.build();
	}

	@Override
	public void getData(Context context, final OnDataUpdateListener listener) {
		// Each manager callback is passed on once, with this adapter as the argument.
		PointsOfInterestManager.getInstance().updateVaFacilities(context, new PointsOfInterestManager.OnUpdateListener() {
			@Override
			public void onUpdate() {
				listener.onUpdate(PointsOfInterestMapOverlayAdapter.this);
			}

			@Override
			public void onUpdateFailed() {
				listener.onFailed(PointsOfInterestMapOverlayAdapter.this);
			}
		});
	}
}
