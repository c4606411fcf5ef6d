/*
 * Option data attached to an alert, holding a pinned flag that starts false; Lombok generates its
 * accessors.
 */
package com.garmerex.alerts.model.alert;

import com.garmerex.alerts.model.base.Model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AlertOption extends Model {
    protected boolean pinned = false;
}
