/*
 * A feed entry pairing a code with a language, with Lombok constructors and accessors.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LocationSettingFeed extends Model {
  protected String code;
  protected String language;
}
