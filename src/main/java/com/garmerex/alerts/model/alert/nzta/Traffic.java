package com.garmerex.alerts.model.alert.nzta;

import com.garmerex.alerts.model.alert.DefaultAlert;

/**
 * Traffic alert from the nzta feed, shown with the standard alert icons.
 */
public class Traffic extends DefaultAlert {
}
