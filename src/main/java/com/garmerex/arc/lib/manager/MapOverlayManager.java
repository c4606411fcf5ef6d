package com.garmerex.arc.lib.manager;

import android.content.Context;

import com.garmerex.arc.controller.adapter.map.GlobalEarthquakeOverlayAdapter;
import com.garmerex.arc.controller.adapter.map.MonitoredLocationsOverlayAdapter;
import com.garmerex.arc.controller.adapter.map.SheltersMapOverlayAdapter;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.CloudMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.CurrentLocationMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.EmptyMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.HurricaneTrackerOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.RadarMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.RainMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SatelliteMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SearchLocationOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.SnowMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.WindspeedMapOverlayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to manage the overlays on the map
 */
public class MapOverlayManager
{

	/**
	 * List of overlays that can all be on simultaneously, such as searched area and user locations
	 */
	private final List<MapOverlayAdapter> permanentOverlays = new ArrayList<>(Arrays.asList(
			new SearchLocationOverlayAdapter(), new CurrentLocationMapOverlayAdapter()));

	/**
	 * Overlay for displaying the locations of shelters
	 */
	private final MapOverlayAdapter sheltersOverlay = new SheltersMapOverlayAdapter();

	/**
	 * List of overlays that should be mutually exclusive, such as the different weather layers
	 * and other layers from other sources
	 */
	private final List<MapOverlayAdapter> mutuallyExclusiveOverlays = new ArrayList<>(Arrays.asList(
			new RadarMapOverlayAdapter(), new SatelliteMapOverlayAdapter(),
			new CloudMapOverlayAdapter(), new RainMapOverlayAdapter(),
			new WindspeedMapOverlayAdapter(),
			new EmptyMapOverlayAdapter()));


	/**
	 * The same mutable list is returned, so callers' changes alter the manager's permanent
	 * overlays.
	 */
	public List<MapOverlayAdapter> getPermanentOverlays()
	{
		return permanentOverlays;
	}

	public MapOverlayAdapter getSheltersOverlay()
	{
		return sheltersOverlay;
	}

	/**
	 * The same mutable list is returned. Its order and length depend on which config flags were
	 * true when initialise ran.
	 */
	public List<MapOverlayAdapter> getMutuallyExclusiveOverlays()
	{
		return mutuallyExclusiveOverlays;
	}

	/**
	 * Adds the overlays enabled by the app config and the monitored locations overlay
	 */
	public void initialise(Context context)
	{
		// add earthquake overlay as first map layer based on app config
		if (context.getResources().getBoolean(R.bool.is_earthquake_overlay_shown)) {
			// Inserting at 0 shifts every later entry by one. That includes where index 4 falls
			// for the snow layer below.
			mutuallyExclusiveOverlays.add(0, new GlobalEarthquakeOverlayAdapter());
		}

		// add snow/ice map layer based on app config
		if (context.getResources().getBoolean(R.bool.is_snow_overlay_shown)) {
			// Index 4 is counted after the earthquake insert. With earthquake on, the order is
			// Earthquake, Radar, Satellite, Cloud, Snow, Rain. With it off, the order is Radar,
			// Satellite, Cloud, Rain, Snow, Windspeed.
			mutuallyExclusiveOverlays.add(4, new SnowMapOverlayAdapter());
		}

		// as the hurricane overlay is inserted at the start after the earthquake overlay,
		// it will be displayed first
		// add hurricane overlay as first map layer based on app config
		if (context.getResources().getBoolean(R.bool.is_hurricane_overlay_shown)) {
			// This runs last, so the hurricane layer ends up at index 0, ahead of the earthquake
			// layer.
			mutuallyExclusiveOverlays.add(0, new HurricaneTrackerOverlayAdapter(
					LocalisationHelper.localise("_MAPS_HURRICANE_TRACKER_FORECAST"),
					LocalisationHelper.localise("_MAPS_HURRICANE_TRACKER_PAST"),
					LocalisationHelper.localise("_MAPS_HURRICANE_TRACKER_SPEED"))
			{
				@Override
				protected String getNameForCategory(int category)
				{
					// The base category name is passed through the localiser before display.
					return LocalisationHelper.localise(super.getNameForCategory(category));
				}
			});
		}

		// add the user's locations to the permanent overlays
		permanentOverlays.add(new MonitoredLocationsOverlayAdapter(
				AppConfiguration.getInstance().getUserManager(),
				AppConfiguration.getInstance().getImageLoader()));
	}

	/**
	 * Returns null until initialise has added the monitored locations overlay. Otherwise it
	 * returns the first match.
	 */
	public MonitoredLocationsOverlayAdapter getMonitoredLocationsOverlayAdapter()
	{
		for (MapOverlayAdapter overlay : permanentOverlays)
		{
			if (overlay instanceof MonitoredLocationsOverlayAdapter)
			{
				return (MonitoredLocationsOverlayAdapter) overlay;
			}
		}
		return null;
	}

	/**
	 * Returns null for the empty overlay, the shelters overlay and any unlisted type. Hurricane is
	 * checked before radar, so subclasses match their first listed type.
	 */
	public String getStormPageNameForOverlay(MapOverlayAdapter overlay)
	{
		if (overlay instanceof GlobalEarthquakeOverlayAdapter)
		{
			return "earthquakes";
		}
		if (overlay instanceof HurricaneTrackerOverlayAdapter)
		{
			return "hurricane";
		}
		if (overlay instanceof RadarMapOverlayAdapter)
		{
			return "radar";
		}
		if (overlay instanceof SatelliteMapOverlayAdapter)
		{
			return "sat";
		}
		if (overlay instanceof CloudMapOverlayAdapter)
		{
			return "clouds";
		}
		if (overlay instanceof RainMapOverlayAdapter)
		{
			return "rain";
		}
		if (overlay instanceof WindspeedMapOverlayAdapter)
		{
			return "windspeed";
		}
		if (overlay instanceof SnowMapOverlayAdapter)
		{
			return "snow";
		}
		return null;
	}
}
