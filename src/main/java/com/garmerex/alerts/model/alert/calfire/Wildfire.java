package com.garmerex.alerts.model.alert.calfire;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Wildfire alert from the calfire feed, shown with the standard alert icons.
 */
public class Wildfire extends DefaultAlert {
}
