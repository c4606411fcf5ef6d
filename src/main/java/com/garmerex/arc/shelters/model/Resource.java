package com.garmerex.arc.shelters.model;

import java.io.Serializable;

import lombok.Data;

/**
 * One item of an ERV's resources, as the ERV resources API lists them.
 */
@Data
public class Resource implements Serializable {
    private String name;
}
