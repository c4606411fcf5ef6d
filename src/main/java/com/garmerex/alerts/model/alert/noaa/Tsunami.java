package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Tsunami alert from the noaa feed, shown with the standard alert icons.
 */
public class Tsunami extends DefaultAlert {
}
