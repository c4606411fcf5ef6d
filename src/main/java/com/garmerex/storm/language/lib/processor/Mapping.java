package com.garmerex.storm.language.lib.processor;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A value for the "{KEY}" placeholder of a language text.
 */
@Getter
@AllArgsConstructor
public class Mapping {
    private final String key;
    /**
     * Written with String.valueOf, so null appears as "null".
     */
    private final Object value;
}
