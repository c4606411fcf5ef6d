// Replacement for the Bearing library's single-fix task (net.atomcode.bearing.location): a recent cached fix, or the first fix from the providers, retried on timeout.
package net.atomcode.bearing.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import net.atomcode.bearing.BearingTask;

import java.util.Arrays;
import java.util.List;

public class CurrentLocationTask extends BearingTask implements android.location.LocationListener {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Accuracy accuracy = Accuracy.MEDIUM;
	private int retries;
	private long timeout = 30000;
	private boolean useCache;
	private long maxCacheAge;
	private LocationListener listener;
	private boolean done;
	private final Runnable onTimeout = this::attemptTimedOut;

	public CurrentLocationTask(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Tries again `retries` times, with any enabled provider, when no fix came in `timeout` ms. */
	public CurrentLocationTask fallback(int retries, long timeout) {
		this.retries = retries;
		this.timeout = timeout;
		return this;
	}

	public CurrentLocationTask accuracy(Accuracy accuracy) {
		this.accuracy = accuracy;
		return this;
	}

	public CurrentLocationTask cache(boolean useCache, long maxAgeMs) {
		this.useCache = useCache;
		maxCacheAge = maxAgeMs;
		return this;
	}

	public CurrentLocationTask listen(LocationListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public BearingTask start() {
		try {
			Location cached = useCache ? newestKnown() : null;
			if (cached != null && System.currentTimeMillis() - cached.getTime() <= maxCacheAge) {
				handler.post(() -> finish(cached, false));
			} else if (!request(accuracy == Accuracy.LOW ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER)) {
				handler.post(() -> finish(null, false));
			}
		} catch (SecurityException e) {
			handler.post(() -> finish(null, false));
		}
		return this;
	}

	@Override
	public void cancel() {
		done = true;
		stop();
	}

	@Override
	public void onLocationChanged(Location location) {
		finish(location, false);
	}

	private Location newestKnown() {
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
		}
		return newest;
	}

	/** Listens on the preferred provider, or any enabled one; false when none is enabled. */
	private boolean request(String preferred) {
		List<String> providers = manager.isProviderEnabled(preferred) ? Arrays.asList(preferred) : manager.getProviders(true);
		boolean listening = false;
		for (String provider : providers) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
			manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			listening = true;
		}
		if (listening) handler.postDelayed(onTimeout, timeout);
		return listening;
	}

	private void attemptTimedOut() {
		if (done) return;
		stop();
		try {
			if (retries-- > 0 && request(LocationManager.GPS_PROVIDER)) return;
		} catch (SecurityException e) {
			// fall through to the timeout
		}
		finish(null, true);
	}

	private void stop() {
		handler.removeCallbacks(onTimeout);
		manager.removeUpdates(this);
	}

	private void finish(Location location, boolean timedOut) {
		if (done) return;
		done = true;
		stop();
		if (listener == null) return;
		if (location != null) listener.onUpdate(location);
		else if (timedOut) listener.onTimeout();
		else listener.onFailure();
	}
}
