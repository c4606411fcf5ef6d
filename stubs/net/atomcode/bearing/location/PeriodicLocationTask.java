// Replacement for the Bearing library's tracking task (net.atomcode.bearing.location): every new fix from the provider until cancelled.
package net.atomcode.bearing.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import net.atomcode.bearing.BearingTask;

public class PeriodicLocationTask extends BearingTask implements android.location.LocationListener {
	private static final long INTERVAL_MS = 60000;

	private final LocationManager manager;
	private Accuracy accuracy = Accuracy.MEDIUM;
	private LocationListener listener;

	public PeriodicLocationTask(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public PeriodicLocationTask accuracy(Accuracy accuracy) {
		this.accuracy = accuracy;
		return this;
	}

	public PeriodicLocationTask listen(LocationListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public BearingTask start() {
		String provider = accuracy == Accuracy.LOW ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		if (!manager.isProviderEnabled(provider)) {
			provider = LocationManager.GPS_PROVIDER.equals(provider) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		}
		try {
			manager.requestLocationUpdates(provider, INTERVAL_MS, 0, this, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onFailure);
		}
		return this;
	}

	@Override
	public void cancel() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listener != null) listener.onUpdate(location);
	}
}
