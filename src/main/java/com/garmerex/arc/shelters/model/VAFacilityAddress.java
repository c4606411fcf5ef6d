/*
 * Holds the VA address parts that VAFacility.getAddress copies into an Address; Lombok generates
 * the accessors.
 */
package com.garmerex.arc.shelters.model;

import java.io.Serializable;

import lombok.Data;

/**
 * VA facility address
 */
@Data
public class VAFacilityAddress implements Serializable {

    private String country;
    private String line1;
    private String locality;
    private String postalCode;
    private String state;

}
