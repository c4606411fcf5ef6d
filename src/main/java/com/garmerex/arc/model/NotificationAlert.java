/*
 * Subclass of Alert that adds no fields or behaviour of its own.
 */
package com.garmerex.arc.model;

import com.garmerex.alerts.model.alert.base.Alert;

public class NotificationAlert extends Alert {

}
