package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Heatwave alert from the noaa feed, shown with the standard alert icons.
 */
public class Heatwave extends DefaultAlert {
}
