// Replacement for the Bearing library (net.atomcode.bearing): location fixes and geocoding over android.location's LocationManager and Geocoder.
package net.atomcode.bearing;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.CurrentLocationTask;
import net.atomcode.bearing.location.PeriodicLocationTask;

public class Bearing {
	private final Context context;

	private Bearing(Context context) {
		this.context = context;
	}

	public static Bearing with(Context context) {
		return new Bearing(context);
	}

	public static boolean isLocationServicesAvailable(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** One fix, from the cache when asked and fresh enough, else from the providers. */
	public CurrentLocationTask locate() {
		return new CurrentLocationTask(context);
	}

	/** Fixes as the device moves, until cancelled. */
	public PeriodicLocationTask track() {
		return new PeriodicLocationTask(context);
	}

	/** Addresses at a location. */
	public GeocodingTask geocode(Location location) {
		return geocode(location.getLatitude(), location.getLongitude());
	}

	public GeocodingTask geocode(double latitude, double longitude) {
		return new GeocodingTask(context, null, latitude, longitude);
	}

	/** Places matching a search text. */
	public GeocodingTask geocode(String query) {
		return new GeocodingTask(context, query, 0, 0);
	}
}
