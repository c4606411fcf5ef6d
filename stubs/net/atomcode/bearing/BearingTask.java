// Replacement for the Bearing library's BearingTask (net.atomcode.bearing): a started location request.
package net.atomcode.bearing;

public abstract class BearingTask {
	public abstract BearingTask start();

	public abstract void cancel();
}
