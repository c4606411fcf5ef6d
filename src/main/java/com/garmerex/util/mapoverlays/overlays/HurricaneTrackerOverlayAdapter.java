package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.Point;
import com.garmerex.geojson.Polygon;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapBoundsBuilder;
import com.garmerex.util.lib.DateUtils;
import com.garmerex.util.lib.HurricaneUtils;
import com.garmerex.util.mapoverlays.R;
import com.garmerex.util.model.tracker.Forecast;
import com.garmerex.util.model.tracker.HurricaneTracker;
import com.garmerex.util.model.tracker.Past;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.response.StringResponseHandler;

/**
 * Draws storm cones, past track and forecast track from the hurricanes API, and maps each marker
 * to its sighting for info windows.
 */
public class HurricaneTrackerOverlayAdapter implements MapOverlayAdapter {
	private List<HurricaneTracker> mTracker;
	/**
	 * Keys are the markers added in the last populateMap call; entries are cleared at the start of
	 * each call.
	 */
	private Map<Marker, Object> mMarkers = new HashMap<Marker, Object>();
	private String apiUrl = "https://maps.weather-api.example/v2.0/";

	private String trackerForecastLabel;
	private String trackerPastLabel;
	private String trackerSpeedLabel;
	@Deprecated
	private String trackerError;
	@Deprecated
	private String trackerNoData;
	
	/**
	 * The error and no-data strings are only used to show toasts, and they are skipped when empty.
	 */
	@Deprecated
	public HurricaneTrackerOverlayAdapter(String trackerForecastLabel, String trackerPastLabel, String trackerSpeedLabel, String trackerError, String trackerNoData) {
		this.trackerForecastLabel = trackerForecastLabel;
		this.trackerPastLabel = trackerPastLabel;
		this.trackerSpeedLabel = trackerSpeedLabel;
		this.trackerError = trackerError;
		this.trackerNoData = trackerNoData;
	}
	
	public HurricaneTrackerOverlayAdapter(String trackerForecastLabel, String trackerPastLabel, String trackerSpeedLabel) {
		this(trackerForecastLabel, trackerPastLabel, trackerSpeedLabel, null, null);
	}

	@Override
	public String getOverlayName() {
		return "_MAPS_LAYER_TRACKER_TITLE";
	}

	@Override
	public LatLngBounds populateMap(Context context, GoogleMap map) {
		// clear out old items
		mMarkers.clear();

		// Null until the first successful fetch has parsed data.
		if (mTracker == null) {
			return null;
		}

		MapBoundsBuilder boundsBuilder = new MapBoundsBuilder();

		if (mTracker.size() > 0) {

			// loop over all available trackers (in case of multiple storms)
			for (int i = 0; i < mTracker.size(); i++) {
				HurricaneTracker tracker = mTracker.get(i);

				// plot the area of forecast
				if (tracker.getCone() != null) {
					for (GeoJsonObject geoJson : tracker.getCone()) {
						if (geoJson instanceof Polygon) {
							Polygon polygon = (Polygon) geoJson;

							PolygonOptions polygonOptions = GeoJsonMapUtils.toGmsModel(polygon);
							// Polygon colours are packed ARGB ints.
							polygonOptions.fillColor(-2136342528)
									.strokeColor(Color.RED)
									.strokeWidth(3.0f)
									.zIndex(1);
							// Bounds cover every cone vertex, so the camera fits the whole
							// forecast area.
							map.addPolygon(polygonOptions);

							// make sure the entire area is included in the bounds
							boundsBuilder.include(polygonOptions);
						}
					}
				}

                // if we have any past data
                if (tracker.getPast() != null && !tracker.getPast().isEmpty()) {
                    // get the most recent past element
                    Past mostRecentPast = tracker.getPast().get(tracker.getPast().size() - 1);

                    // plot all the sightings on the map from oldest to newest
                    LatLng lastPoint = null;
                    // The loop stops before the last element, which gets the storm icon further
                    // down instead of a category marker.
                    for (int pastIndex = 0; pastIndex < tracker.getPast().size() - 1; pastIndex++) {
                        Past past = tracker.getPast().get(pastIndex);

                        if (past != null) {
                            // create the line between the 2 markers
                            int category = past.getCategory();
                            PolylineOptions opts = new PolylineOptions();
                            opts.color(getCategoryColour(category));
                            opts.width(8);

                            // add 1st point of the line
                            if (lastPoint != null) {
                                // Each polyline runs from the previous plotted point to this one,
                                // so a skipped point is bridged from the last valid one.
                                opts.add(lastPoint);
                            }

                            // Points that are not a Point, have no intensity, or have zero speed
                            // get no marker or line.
                            if (past.getLocation() instanceof Point &&
                                past.getIntensity() != null &&
                                past.getIntensity().getSpeed() != 0.0) {
                                // add 2nd point of the line
                                lastPoint = new LatLng(((Point) past.getLocation()).getCoordinates().getLatitude(),((Point) past.getLocation()).getCoordinates().getLongitude());
                                opts.add(lastPoint);

                                // add a marker of the point
                                MarkerOptions markerOps = new MarkerOptions();
                                markerOps.position(lastPoint);
                                markerOps.icon(BitmapDescriptorFactory.fromResource(getCategoryResource(category)));
                                markerOps.title(past.getStorm().getName());
                                markerOps.anchor(0.5f, 0.5f);
                                Marker pastMarker = map.addMarker(markerOps);

                                // increase the bounds to fit the whole marker
                                boundsBuilder.include(lastPoint);

                                // add the poly line to the map
                                map.addPolyline(opts);

                                // store the marker to the running hash map
                                // (used for getting the correct popup info window for marker)
                                mMarkers.put(pastMarker, past);
                            }
                        }
                    }

                    if (mostRecentPast != null && mostRecentPast.getLocation() instanceof Point) {
                        // without an intensity for the latest sighting the rest of this tracker is skipped
                        if (mostRecentPast.getIntensity() == null || mostRecentPast.getIntensity().getSpeed() == 0.0) {
                            // Continue moves on to the next tracker, so that tracker's forecast is
                            // also not drawn.
                            continue;
                        }

                        // get the center point of the marker
                        LatLng center = new LatLng(((Point) mostRecentPast.getLocation()).getCoordinates().getLatitude(),((Point) mostRecentPast.getLocation()).getCoordinates().getLongitude());

                        // set the marker options
                        MarkerOptions lastMarkerOps = new MarkerOptions();
                        lastMarkerOps.position(center);
                        lastMarkerOps.icon(BitmapDescriptorFactory.fromResource(R.drawable.hurricane_marker));
                        lastMarkerOps.title(mostRecentPast.getStorm().getName());
                        lastMarkerOps.anchor(0.5f, 0.5f);

                        // add the marker to the map
                        Marker pastMarker = map.addMarker(lastMarkerOps);

                        // store the sighting for the info window
                        mMarkers.put(pastMarker, mostRecentPast);
                    }
                }

				// if we have any forecast data
				if (tracker.getForecast() != null) {
					// plot all the sightings on the map from oldest to newest
					LatLng lastPoint = null;
					// Forecast points are drawn above past lines because of zIndex 2; unlike the
					// past points they are not added to the bounds.
					for (int forecastIndex = 0; forecastIndex < tracker.getForecast().size(); forecastIndex++) {
						Forecast forecast = tracker.getForecast().get(forecastIndex);
						
						if (forecast != null) {
							// create the line between the 2 markers
							int category = forecast.getCategory();
							PolylineOptions opts = new PolylineOptions();
							opts.color(getCategoryColour(category));
							opts.zIndex(2);
							opts.width(8);

                            // add 1st point of the line
                            if (lastPoint != null) {
                                opts.add(lastPoint);
                            }

							if (forecast.getLocation() instanceof Point &&
                                forecast.getWind() != null &&
                                forecast.getWind().getMax() != 0.0) {
                                // add 2nd point of the line
                                lastPoint = new LatLng(((Point) forecast.getLocation()).getCoordinates().getLatitude(),((Point) forecast.getLocation()).getCoordinates().getLongitude());
                                opts.add(lastPoint);

                                // add a marker of the point
                                MarkerOptions markerOps = new MarkerOptions();
                                markerOps.position(lastPoint);
                                markerOps.icon(BitmapDescriptorFactory.fromResource(getCategoryResource(category)));
                                markerOps.title(forecast.getStorm().getName());
                                markerOps.anchor(0.5f, 0.5f);
                                Marker forecastMarker = map.addMarker(markerOps);
                                map.addPolyline(opts);

                                // store the marker to the running hash map
                                // (used for getting the correct popup info window for marker)
                                mMarkers.put(forecastMarker, forecast);
                            }
						}
					}
				}
			}
		} else {
			// no data to show
			if (!TextUtils.isEmpty(trackerNoData)) {
				// The toast appears only when the list is empty, not when it is null.
				Toast.makeText(context, trackerNoData, Toast.LENGTH_SHORT).show();
			}
		}
		
		// return the bounds we built and include any hurricane related markers / polys 
		return boundsBuilder.build();
	}

	@Override
	public void getData(final Context context, final OnDataUpdateListener listener) {
        // send the API request
		AsyncHttpClient client = new AsyncHttpClient(apiUrl);
		// The request is relative to apiUrl, so setAPIUrl must be called before getData to take
		// effect.
		client.get("hurricanes/us", new StringResponseHandler() {
			@Override
			public void onSuccess() {
				// parse the response
                try {
                    // A parse failure leaves mTracker at its previous value.
                    String response = getContent();
                    if (response != null) {
                        mTracker = HurricaneUtils.getTrackerDataFromApiResponse(response);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
			}

			// Success is decided here and not in onSuccess; any 2xx or 3xx with a body counts
			// once some tracker data has been parsed.
			@Override
			public void onFinish() {
				// check that the request was a success
				if (getConnectionInfo().responseCode >= 200
						&& getConnectionInfo().responseCode < 400
						&& getContent() != null && mTracker != null) {
					listener.onUpdate(HurricaneTrackerOverlayAdapter.this);
				} else {
					listener.onFailed(HurricaneTrackerOverlayAdapter.this);

					if (!TextUtils.isEmpty(trackerError)) {
						Toast.makeText(context, trackerError, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	@Override
	public View getInfoWindow(Context context, Object obj) {
		if(obj instanceof Forecast) {
			View v = LayoutInflater.from(context).inflate(R.layout.alert_tracker_marker, null, false);
			Forecast data = (Forecast) obj;
			
			// Adding 0.5 before truncation rounds to the nearest mph for positive speeds, so 73.6
			// becomes 74.
			int speed = (int) (data.getWind().getMaxMph() + 0.5);
			int category = data.getCategory();
			
			// build the title with storm name and category summary
			String title = "";
			if (!TextUtils.isEmpty(data.getStorm().getName())) {
				title += data.getStorm().getName() + " - ";
			}
			title += getNameForCategory(category);
			((TextView) v.findViewById(R.id.title)).setText(title);
			
			// set the date if we have one
			if (!TextUtils.isEmpty(data.getTimestamp())) {
				((TextView) v.findViewById(R.id.description)).setText(String.format("%s %s %s", trackerForecastLabel, DateUtils.getShortFormattedDate(context, data.getTimestamp()), DateUtils.getFormattedTime(context, data.getTimestamp())));
			}
			
			// set the speed 
			((TextView) v.findViewById(R.id.mph)).setText(speed + trackerSpeedLabel);
			
			return v;
		} else if (obj instanceof Past) {
			View v = LayoutInflater.from(context).inflate(R.layout.alert_tracker_marker, null, false);
			Past data = (Past) obj;
			
			// Relies on populateMap only mapping Past objects that have a non-null intensity.
			int speed = (int) (data.getIntensity().getSpeedMph() + 0.5);
			int category = data.getCategory();
			
			// build the title with storm name and category summary
			String title = "";
			if (!TextUtils.isEmpty(data.getStorm().getName())) {
				title += data.getStorm().getName() + " - ";
			}
			title += getNameForCategory(category);
			((TextView) v.findViewById(R.id.title)).setText(title);
			
			// set the date if we have one
			if (!TextUtils.isEmpty(data.getTimestamp())) {
				((TextView) v.findViewById(R.id.description)).setText(String.format("%s %s %s", trackerPastLabel, DateUtils.getShortFormattedDate(context, data.getTimestamp()), DateUtils.getFormattedTime(context, data.getTimestamp())));
			}
			
			// set the speed 
			((TextView) v.findViewById(R.id.mph)).setText(speed + trackerSpeedLabel);
			
			return v;
		}
		
		// Objects that are neither Forecast nor Past get no custom window.
		return null;
	}

	@Override
	public Object getObjectForMarker(Marker m) {
		return mMarkers.get(m);
	}

	@Override
	public boolean isEmpty() {
		// Throws if called before data has been parsed.
		return mTracker.isEmpty();
	}

	/**
	 * Returns a localisation key; the values match the HurricaneUtils category constants.
	 */
	protected String getNameForCategory(int category) {
		switch (category) {
		case -1:
			return "_MAPS_MAP_HURRICANETRACKER_DEPRESSION";
		case 1:
			return "_MAPS_MAP_HURRICANETRACKER_CAT1";
		case 2:
			return "_MAPS_MAP_HURRICANETRACKER_CAT2";
		case 3:
			return "_MAPS_MAP_HURRICANETRACKER_CAT3";
		case 4:
			return "_MAPS_MAP_HURRICANETRACKER_CAT4";
		case 5:
			return "_MAPS_MAP_HURRICANETRACKER_CAT5";
		case 0:
			return "_MAPS_MAP_HURRICANETRACKER_STORM";
		default:
			return "_MAPS_MAP_HURRICANETRACKER_UNCLASSIFIED";
		}
	}

	/**
	 * Category -1 and any other unknown value share the default marker.
	 */
	protected int getCategoryResource(int category) {
		switch (category) {
		case 0:
			return R.drawable.cat_0_marker;
		case 1:
			return R.drawable.cat_1_marker;
		case 2:
			return R.drawable.cat_2_marker;
		case 3:
			return R.drawable.cat_3_marker;
		case 4:
			return R.drawable.cat_4_marker;
		case 5:
			return R.drawable.cat_5_marker;
		default:
			return R.drawable.default_marker;
		}
	}

	/**
	 * Colours are packed ARGB ints; -1 falls through to the default colour.
	 */
	protected int getCategoryColour(int category) {
		switch (category) {
		case 0:
			return -12983269;
		case 1:
			return Color.YELLOW;
		case 2:
			return -34048;
		case 3:
			return Color.RED;
		case 4:
			return -2353956;
		case 5:
			return -9822510;
		default:
			return -5658199;
		}
	}

	public void setAPIUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getAPIUrl() {
		return apiUrl;
	}
}
