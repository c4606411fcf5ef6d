/*
 * Holds the ERVs, static locations and shelters of one reply; each list starts empty rather than
 * null.
 */
package com.garmerex.arc.shelters.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PointOfInterestResponse implements Serializable {
    private List<ERV> ervs = new ArrayList<>();
    private List<StaticLocation> locations = new ArrayList<>();
    private List<Shelter> shelters = new ArrayList<>();
}
