/*
 * Plain latitude and longitude pair; Lombok generates its accessors, equals and hashCode.
 */
package com.garmerex.arc.shelters.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Coordinate implements Serializable {
    private double latitude;
    private double longitude;
}
