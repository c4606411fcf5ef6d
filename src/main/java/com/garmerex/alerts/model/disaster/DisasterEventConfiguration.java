/*
 * Gson-mapped configuration entry that pairs a name map and a type string with a properties object
 * holding its default.
 */
package com.garmerex.alerts.model.disaster;

import com.garmerex.alerts.model.base.Model;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DisasterEventConfiguration extends Model {
    protected Map<String, String> name;
    protected String type;
    protected DisasterEventConfigurationProperty properties;
}
