/*
 * A GeoJSON collection that holds its features as a list.
 */
package com.garmerex.geojson;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FeatureCollection extends GeoJsonObject {
	private List<Feature> features;
}
