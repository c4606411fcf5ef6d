package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Nuclear alert from the noaa feed, shown with the standard alert icons.
 */
public class Nuclear extends DefaultAlert {
}
