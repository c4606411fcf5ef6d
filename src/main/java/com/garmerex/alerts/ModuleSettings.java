package com.garmerex.alerts;

import java.util.Locale;

/**
 * Settings of the alerts module, set by the app at start-up.
 */
public class ModuleSettings {
	/**
	 * Base URL of the alerts server, ending in "/"; ALERTS_VERSION is appended to it.
	 */
	public static String ALERTS_BASE_URL;
	/**
	 * Appended to ALERTS_BASE_URL, which already ends in "/", so this value needs no leading
	 * slash.
	 */
	public static String ALERTS_VERSION;
	/**
	 * Language used for hazard and event names: the device's.
	 */
	public static Locale LOCALE = Locale.getDefault();
}
