package com.garmerex.alerts.model.alert.noaa;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Hurricane alert from the noaa feed, shown with the standard alert icons.
 */
public class Hurricane extends DefaultAlert {
}
