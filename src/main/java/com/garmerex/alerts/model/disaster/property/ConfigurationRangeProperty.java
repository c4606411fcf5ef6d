/*
 * Holds an integer start and end pair, with accessors, equals, hashCode and toString generated by
 * Lombok's @Data.
 */
package com.garmerex.alerts.model.disaster.property;

import lombok.Data;

@Data
public class ConfigurationRangeProperty {
    private int start;
    private int end;
}
