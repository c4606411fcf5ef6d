/*
 * Shows shelter points of interest as markers, taking its data from the PointsOfInterestManager
 * singleton rather than holding any of its own. getData asks the manager to update and relays the
 * result to the listener. populateMap then rebuilds the marker table from the manager's current
 * shelter list.
 */
package com.garmerex.arc.controller.adapter.map;

import android.content.Context;
import android.view.View;

import com.garmerex.arc.shelters.manager.PointsOfInterestManager;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.maps.util.MapBoundsBuilder;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class SheltersMapOverlayAdapter implements MapOverlayAdapter
{
	/**
	 * Maps each added marker to its PointOfInterest; it is cleared at the start of every
	 * populateMap, so it holds only the last set drawn.
	 */
	private Map<Marker, Object> markerObjectMap = new HashMap<>();

	@Override
	public Object getObjectForMarker (Marker marker)
	{
		return markerObjectMap.get(marker);
	}

	@Override
	public boolean isEmpty() {
		return PointsOfInterestManager.getInstance().getShelterPointsOfInterest().isEmpty();
	}

	@Override
	public LatLngBounds populateMap (Context context, GoogleMap googleMap)
	{
		MapBoundsBuilder bounds = new MapBoundsBuilder();

		markerObjectMap.clear();

		for (PointOfInterest shelter : PointsOfInterestManager.getInstance().getShelterPointsOfInterest())
		{
			MarkerOptions marker = shelter.createMapMarker(context);
			// Shelters for which createMapMarker returns null get no marker and do not extend the
			// bounds.
			if (marker == null)
				continue;

			String markerTitle = marker.getTitle();

			// The title built by the shelter is inserted into a localised template as
			// SHELTER_NAME.
			marker.title(LocalisationHelper.localise("_MAPS_MARKER_SHELTER_ACCESSIBILITYTITLE",
					new Mapping("SHELTER_NAME", markerTitle)));

			Marker markerAdded = googleMap.addMarker(marker);

			markerObjectMap.put(markerAdded, shelter);
			bounds.include(markerAdded.getPosition());
		}

		return bounds.build();
	}

	@Override
	public void getData (final Context context, final OnDataUpdateListener listener)
	{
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

	@Override
	public View getInfoWindow (Context context, Object object)
	{
		return null;
	}

	@Override
	public String getOverlayName ()
	{
		// Returns a localisation key rather than display text.
		return "_MAPS_LAYER_SHELTERS_TITLE";
	}

}
