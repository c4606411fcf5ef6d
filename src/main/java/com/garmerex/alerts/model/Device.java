/*
 * A device record whose JSON "class" key is "Device"; idiom is final, so Lombok gives it a getter
 * but no setter.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Device extends Model {
  @SerializedName("class")
  private String cls = "Device";
  protected String name;
  protected String identifier;
  protected String token;
  protected String system;
  protected final String idiom = "android";
}
