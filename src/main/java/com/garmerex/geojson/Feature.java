/*
 * A GeoJSON feature: an optional id, one geometry of any shape, and free-form properties.
 */
package com.garmerex.geojson;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Feature extends GeoJsonObject {
	private String id;
	private GeoJsonObject geometry;
	private Map<String, Object> properties;
}
