/*
 * Fetches a collection of earthquake features over HTTP, keeps the parsed result, and places one
 * marker per point feature on a Google map. getData must run before populateMap, because it clears
 * the marker table and fills collection, which populateMap then reads. The raw response body and
 * its expiry time are held in static fields shared by every instance, so a new adapter can reuse a
 * response that has not expired instead of fetching again. Listener callbacks report success or
 * failure based on the HTTP status code.
 */
package com.garmerex.arc.controller.adapter.map;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.garmerex.alerts.manager.DateManager;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.FeatureCollection;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.Point;
import com.garmerex.maps.util.MapBoundsBuilder;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.response.StringResponseHandler;

public class GlobalEarthquakeOverlayAdapter implements MapOverlayAdapter
{
	/**
	 * Base address for the request; getData appends "earthquakes/" to it.
	 */
	public static String API_URL = "https://maps.api.example/v2.0/";

	private GeoJsonObject collection;
	private long timeStamp = 0l;

	/**
	 * Keeps markers in the order they were added and maps each one back to its Feature. Only
	 * getData clears it, so calling populateMap twice in a row adds a second set of entries.
	 */
	private HashMap<Marker, Object> markers = new LinkedHashMap<>();
	/**
	 * Raw response body and expiry time in epoch milliseconds, shared across all instances;
	 * expires starts at 0, so the first getData call always fetches.
	 */
	public static String cached;
	public static long expires;

	@Override
	public Object getObjectForMarker (Marker marker)
	{
		return markers.get(marker);
	}

	@Override
	public boolean isEmpty() {
		return markers.isEmpty();
	}

	@Override
	public LatLngBounds populateMap(Context context, GoogleMap googleMap)
	{
		// The parsed object must be a FeatureCollection or null; any other GeoJSON type makes this
		// cast throw ClassCastException.
		FeatureCollection facEarthquake = (FeatureCollection) collection;

		MapBoundsBuilder bounds = new MapBoundsBuilder();
		// Add all markers to the map
		if(facEarthquake!=null && facEarthquake.getFeatures()!=null) {
			for (Feature e : facEarthquake.getFeatures()) {
				if (e.getGeometry() instanceof Point) {
					MarkerOptions options = new MarkerOptions();
					options.position(new LatLng(((Point) e.getGeometry()).getCoordinates().getLatitude(), ((Point) e.getGeometry()).getCoordinates().getLongitude()));
					options.title(String.valueOf(e.getProperties().get("title")));
					// Only a property that is a Boolean true turns the pin orange; a missing,
					// false or non-Boolean value keeps the default marker.
					if (e.getProperties().containsKey("shakemap") && e.getProperties().get("shakemap") instanceof Boolean && (Boolean) e.getProperties().get("shakemap")) {
						options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
					}
					if (e.getProperties().containsKey("time") ) {
						// The value must be a Double, which is what Gson produces for a JSON
						// number in an untyped map; it is multiplied by 1000 before timeAgo, so
						// 1700000000.0 is passed as 1.7e12.
						double time = (double) e.getProperties().get("time");
						options.snippet("Happened " + DateManager.getInstance().timeAgo(time*1000).longFormattedDate);
					}
					Marker marker = googleMap.addMarker(options);
					bounds.include(marker.getPosition());
					markers.put(marker, e);
				}
			}
		}
		return bounds.build();
	}

	@Override
	public void getData(final Context context, final OnDataUpdateListener listener)
	{
		markers.clear();

		// The cached body is reused only while the current time has not passed the Expires time
		// recorded by an earlier fetch.
		if (System.currentTimeMillis() > expires)
		{
			new AsyncHttpClient(API_URL).get(
					"earthquakes/",
					new StringResponseHandler()
					{
						@Override
						public void onSuccess()
						{
							try
							{
								if (getConnectionInfo().responseHeaders.get("Expires") != null) {
									String theDate = getConnectionInfo().responseHeaders.get("Expires");
									// Parses RFC 1123 style header dates such as "Tue, 03 Jun 2025
									// 10:00:00 GMT", with English day and month names in any locale.
									SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
									try {
										// For example, "Tue, 03 Jun 2025 10:00:00 GMT" becomes
										// that instant in epoch milliseconds; if parsing fails,
										// the previous expiry is kept.
										expires = sdf.parse(theDate).getTime();
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								// The raw body is stored before parsing so that other instances
								// can rebuild the collection from it.
								cached = getContent();
								GsonBuilder gsonBuilder = new GsonBuilder();
								GeoJson.registerAdapters(gsonBuilder);

								collection = gsonBuilder.create().fromJson(new StringReader(getContent()), GeoJsonObject.class);

							}
							catch (JsonIOException | JsonSyntaxException exception)
							{
								FirebaseCrashlytics.getInstance().recordException(exception);
								exception.printStackTrace();
								// An answer that does not parse is not kept for other adapters
								expires = 0;
							}


						}

						@Override
						public void onFinish ()
						{
							// Integer division gives the status class: 200 or 204 give 2 and count
							// as success, while 404 gives 4 and 500 gives 5 and count as failure.
							boolean error = getConnectionInfo().responseCode / 100 != 2;
							if (!error) {
								listener.onUpdate(GlobalEarthquakeOverlayAdapter.this);
							} else {
								listener.onFailed(GlobalEarthquakeOverlayAdapter.this);
								Toast.makeText(context, LocalisationHelper.localise("_MAPS_MAP_NOHURRICANE_ERROR"), Toast.LENGTH_LONG).show();
							}
						}
					}
			);
		} else {
			// A new adapter takes the still fresh answer another one fetched
			if (collection == null) collection = GeoJson.getGson().fromJson(cached, GeoJsonObject.class);
			listener.onUpdate(GlobalEarthquakeOverlayAdapter.this);
		}


	}

	@Override
	public View getInfoWindow (Context context, Object object)
	{
		return null;
	}

	@Override
	public String getOverlayName ()
	{
		return "Global Earthquakes";
	}

}
