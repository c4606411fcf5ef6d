// Replacement for Universal Image Loader's ImageScaleType (com.nostra13.universalimageloader, app's fork): how far a bitmap is shrunk to fit its view.
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
	/** Full size. */
	NONE,
	/** Shrunk by a power of two while still at least the view's size. */
	IN_SAMPLE_POWER_OF_2
}
