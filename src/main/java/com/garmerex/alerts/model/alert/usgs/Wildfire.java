package com.garmerex.alerts.model.alert.usgs;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Wildfire alert from the usgs feed, shown with the standard alert icons.
 */
public class Wildfire extends DefaultAlert {
}
