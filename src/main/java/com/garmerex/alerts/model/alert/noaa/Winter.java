package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Winter alert from the noaa feed, shown with the standard alert icons.
 */
public class Winter extends DefaultAlert {
}
