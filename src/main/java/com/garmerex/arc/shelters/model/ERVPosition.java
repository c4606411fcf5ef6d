package com.garmerex.arc.shelters.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Last reported position of an ERV; the timestamp is in unix seconds.
 */
@Data
public class ERVPosition implements Serializable {
    private double latitude;
    private double longitude;
    /**
     * Seconds, not milliseconds: multiply by 1000 before comparing with
     * System.currentTimeMillis().
     */
    private long timestamp;
}
