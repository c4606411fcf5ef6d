/*
 * Options for a monitored location; tracking is off by default.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;

import lombok.Data;

@Data
public class MonitoredLocationOption extends Model {
  protected boolean tracked = false;
}
