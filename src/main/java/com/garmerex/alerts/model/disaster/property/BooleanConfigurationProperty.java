package com.garmerex.alerts.model.disaster.property;

import com.garmerex.alerts.model.disaster.DisasterEventConfigurationProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Properties of an on/off setting; its "default" is a boolean.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BooleanConfigurationProperty extends DisasterEventConfigurationProperty {
}
