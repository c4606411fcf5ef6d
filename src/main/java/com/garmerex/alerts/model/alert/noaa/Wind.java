package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Wind alert from the noaa feed, shown with the standard alert icons.
 */
public class Wind extends DefaultAlert {
}
