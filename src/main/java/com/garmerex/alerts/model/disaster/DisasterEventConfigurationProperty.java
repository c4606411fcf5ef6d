/*
 * Holds a default read from the JSON key "default", typed Object so Gson can store any JSON value.
 */
package com.garmerex.alerts.model.disaster;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DisasterEventConfigurationProperty extends Model {
    @SerializedName("default")
    protected Object defaultValue;
}
