// Replacement for the Bearing library's LocationListener (net.atomcode.bearing.location): called on the main thread.
package net.atomcode.bearing.location;

import android.location.Location;

public abstract class LocationListener {
	public abstract void onUpdate(Location location);

	/** No provider, no permission, or no fix. */
	public void onFailure() {
	}

	/** No fix in time, after every fallback try; by default a failure. */
	public void onTimeout() {
		onFailure();
	}
}
