/*
 * A user record whose JSON "class" key is "User", holding an id with its devices and monitored
 * locations, both starting empty.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class User extends Model {
  @SerializedName("class")
  private String cls = "User";
  protected String id = "";
  protected Device[] devices = new Device[]{};
  protected MonitoredLocation[] locations = new MonitoredLocation[]{};
}
