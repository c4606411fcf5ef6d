package com.garmerex.alerts.model.disaster.property;

import com.garmerex.alerts.model.base.Model;
import com.garmerex.alerts.model.disaster.DisasterEventConfigurationProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SliderConfigurationProperty extends DisasterEventConfigurationProperty {

    protected float interval; // Time step on the slider
    protected ConfigurationRangeProperty range;

    /**
     * Start and end values of the slider
     */
    @Data
    public static class ConfigurationRangeProperty extends Model {
        private int start;
        private int end;
    }

}
