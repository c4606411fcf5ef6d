package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Flood alert from the noaa feed, shown with the standard alert icons.
 */
public class Flood extends DefaultAlert {
}
