// Stand-in for the Google Maps SDK's BitmapDescriptor (play-services-maps): remembers which marker image was asked for.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	public final float hue;
	public final int resourceId;
	public final Bitmap bitmap;

	BitmapDescriptor(float hue, int resourceId, Bitmap bitmap) {
		this.hue = hue;
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
