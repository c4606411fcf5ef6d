// Stand-in for Wear OS's Node (play-services-wearable): a connected device.
package com.google.android.gms.wearable;

public interface Node {
	String getId();

	String getDisplayName();

	boolean isNearby();
}
