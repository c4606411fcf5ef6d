/*
 * Concrete alert that swaps the -1 icon defaults of Alert for the app's standard active and
 * expired drawables.
 */
package com.garmerex.alerts.model.alert;

import com.garmerex.alerts.R;
import com.garmerex.alerts.model.alert.base.Alert;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class DefaultAlert extends Alert {
    @Override
    public int getActiveIcon() {
        return R.drawable.alert;
    }

    @Override
    public int getExpiredIcon() {
        return R.drawable.expired_alert;
    }
}
