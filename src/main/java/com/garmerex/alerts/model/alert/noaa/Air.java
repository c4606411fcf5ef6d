package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Air alert from the noaa feed, shown with the standard alert icons.
 */
public class Air extends DefaultAlert {
}
