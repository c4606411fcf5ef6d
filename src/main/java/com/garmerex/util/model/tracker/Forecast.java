/*
 * Holds one forecast point of a storm track, with its location, storm, timestamp and wind.
 * getCategory turns the wind speed into a hurricane category through HurricaneUtils. Lombok @Data
 * generates the accessors.
 */
package com.garmerex.util.model.tracker;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.util.lib.HurricaneUtils;

import lombok.Data;

@Data
public class Forecast {
    protected GeoJsonObject location;
    protected Storm storm;
    protected String timestamp;
    protected Wind wind;

    public int getCategory(){
        return HurricaneUtils.getCategoryForIntensityMph(getWind().getMaxMph());
    }

    @Data
    public static class Wind {
        protected double max;
        protected double gust;
        protected Double maxMph;

        public double getMaxMph(){
            // Prefers the mph value supplied in the data; when it is absent, multiplies max by
            // HurricaneUtils.MPS_TO_MPH.
            return (maxMph != null ? maxMph : max * HurricaneUtils.MPS_TO_MPH);
        }
    }
}
