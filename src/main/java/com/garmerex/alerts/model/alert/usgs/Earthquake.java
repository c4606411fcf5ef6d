package com.garmerex.alerts.model.alert.usgs;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Earthquake alert from the usgs feed, shown with the standard alert icons.
 */
public class Earthquake extends DefaultAlert {
}
