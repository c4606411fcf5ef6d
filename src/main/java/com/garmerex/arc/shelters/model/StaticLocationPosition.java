/*
 * Pairs an address with coordinates; StaticLocation reads both through the Lombok-generated
 * getters.
 */
package com.garmerex.arc.shelters.model;

import java.io.Serializable;

import lombok.Data;

/**
 * StaticLocationPosition model object
 */
@Data
public  class StaticLocationPosition implements Serializable {

    private Address address;
    private Coordinate coordinates;

}
