// Replacement for the app's fork of Universal Image Loader (com.nostra13.universalimageloader.image): a Flickr photo taken near a point, as a flickr:// URI.
package com.nostra13.universalimageloader.image;

import java.util.Locale;

public class FlickrImage implements ImageServiceOptions {
	private final double latitude, longitude;

	public FlickrImage(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** flickr://search?lat=..&lon=.., read back by FlickrServiceHelper.openPhoto. */
	@Override
	public String getUri() {
		return String.format(Locale.US, "flickr://search?lat=%.5f&lon=%.5f", latitude, longitude);
	}
}
