/*
 * A per-event setting whose JSON "class" key is "Setting". Event starts at -1, and severity,
 * notify and sound are plain Objects, so any JSON value fits.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class MonitoredLocationSetting extends Model {
  @SerializedName("class")
  private String cls = "Setting";
  protected int event = -1;
  protected Object severity;
  protected Object notify;
  protected Object sound;
  protected List<LocationSettingFeed> feeds = new ArrayList<LocationSettingFeed>();
}
