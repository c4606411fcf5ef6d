// Replacement for the Bearing library's GeocodingTask (net.atomcode.bearing.geocoding): asks android.location.Geocoder off the main thread and answers on it.
package net.atomcode.bearing.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeocodingTask {
	public interface Listener {
		void onSuccess(List<Address> addresses);

		void onFailure();
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "geocoder");
		thread.setDaemon(true);
		return thread;
	});
	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private final String query;
	private final double latitude, longitude;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int results = 5;
	private Listener listener;
	private volatile boolean cancelled;

	public GeocodingTask(Context context, String query, double latitude, double longitude) {
		this.context = context;
		this.query = query;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** The one Geocoder the tasks of an application use; a test feeds it through its shadow. */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	public GeocodingTask results(int results) {
		this.results = results;
		return this;
	}

	public GeocodingTask listen(Listener listener) {
		this.listener = listener;
		return this;
	}

	/** A device with no geocoder gives an empty result; a geocoder error gives onFailure. */
	public GeocodingTask start() {
		final Geocoder geocoder = getGeocoder(context);
		EXECUTOR.execute(() -> {
			if (!Geocoder.isPresent()) {
				deliver(new ArrayList<Address>());
				return;
			}
			try {
				if (Build.VERSION.SDK_INT >= 33) {
					Geocoder.GeocodeListener answer = new Geocoder.GeocodeListener() {
						@Override public void onGeocode(List<Address> addresses) {
							deliver(addresses);
						}

						@Override public void onError(String message) {
							deliver(null);
						}
					};
					if (query != null) geocoder.getFromLocationName(query, results, answer);
					else geocoder.getFromLocation(latitude, longitude, results, answer);
				} else {
					deliver(query != null ? geocoder.getFromLocationName(query, results) : geocoder.getFromLocation(latitude, longitude, results));
				}
			} catch (IOException | IllegalArgumentException e) {
				deliver(null);
			}
		});
		return this;
	}

	public boolean cancel(boolean mayInterrupt) {
		cancelled = true;
		return true;
	}

	/** Null means failure. */
	private void deliver(List<Address> addresses) {
		main.post(() -> {
			if (cancelled || listener == null) return;
			if (addresses != null) listener.onSuccess(addresses);
			else listener.onFailure();
		});
	}
}
