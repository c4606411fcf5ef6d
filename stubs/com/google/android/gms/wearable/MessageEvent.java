// Stand-in for Wear OS's MessageEvent (play-services-wearable): one message between phone and watch.
package com.google.android.gms.wearable;

public interface MessageEvent {
	int getRequestId();

	String getPath();

	byte[] getData();

	String getSourceNodeId();
}
