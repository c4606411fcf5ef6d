/*
 * A monitored place whose JSON "class" key is "Location". It carries a GeoJSON region, an options
 * object and per-event settings that start empty.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.garmerex.geojson.GeoJsonObject;
import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;

import lombok.Data;

@Data
public class MonitoredLocation extends Model {
  @SerializedName("class")
  private String cls = "Location";
  protected String identifier = "";
  protected String name = "";
  protected String address = "";
  protected GeoJsonObject region;
  protected MonitoredLocationOption options = new MonitoredLocationOption();
  protected MonitoredLocationSetting[] settings = new MonitoredLocationSetting[]{};

  /**
   * Overrides the empty default; a negative long keeps its sign, so -1 becomes "-1".
   */
  public MonitoredLocation() {
    // random base-36 identifier
    this.identifier = Long.toString(new SecureRandom().nextLong(), 36);
  }
}
