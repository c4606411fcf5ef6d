// Replacement for the app's fork of Universal Image Loader (com.nostra13.universalimageloader.image): an image found through a service, as a URI that a registered scheme handler opens.
package com.nostra13.universalimageloader.image;

public interface ImageServiceOptions {
	String getUri();
}
