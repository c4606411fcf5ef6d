/*
 * Returns the category id for an alert: the alert's own category, replaced by the id of the
 * disaster matched to its event when a manager is given and finds a match.
 */
package com.garmerex.sharedclasses.helper;

import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.disaster.Disaster;

public class CategoryHelper {

    public static int getCategoryId(Alert alert, DisasterManager manager) {
        int category = alert.getCategory();

        if (manager != null) {
            Disaster disaster = manager.getDisasterForEventId(alert.getEvent());

            if (disaster != null) {
                category = disaster.getId();
            }
        }

        return category;
    }
}
