package com.garmerex.arc.hzd;

/**
 * Build constants the Gradle build would generate. The Flickr keys are placeholders: a real build
 * puts the project's own keys here.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.garmerex.arc.hzd";
	/** The manifest's android:versionCode. */
	public static final int VERSION_CODE = 1;
	public static final String[] FLICKR_API_KEYS = {"FLICKR_API_KEY_PLACEHOLDER"};
}
