/*
 * Groups a storm's past track points, forecast points and cone geometries, with accessors
 * generated by Lombok.
 */
package com.garmerex.util.model.tracker;

import com.garmerex.geojson.GeoJsonObject;

import java.util.List;

import lombok.Data;

@Data
public class HurricaneTracker {
    protected List<Past> past;
    protected List<Forecast> forecast;
    protected List<GeoJsonObject> cone;
}
