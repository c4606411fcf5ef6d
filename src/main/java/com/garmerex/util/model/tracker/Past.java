/*
 * Holds one observed point of a storm track, with location, storm, basin, intensity and timestamp.
 * getCategory maps the mph wind speed to a hurricane category through HurricaneUtils. Lombok @Data
 * generates the accessors.
 */
package com.garmerex.util.model.tracker;

import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.util.lib.HurricaneUtils;

import lombok.Data;

@Data
public class Past {
    protected GeoJsonObject location;
    protected Storm storm;
    protected String basin;
    protected Intensity intensity;
    protected String timestamp;

    public int getCategory() {
        return HurricaneUtils.getCategoryForIntensityMph(getIntensity().getSpeedMph());
    }

    @Data
    public static class Intensity {
        protected double value;
        protected double speed;
        protected Double speedMph;

        public double getSpeedMph() {
            // Uses speedMph when the data supplies it; otherwise multiplies speed by
            // HurricaneUtils.MPS_TO_MPH.
            return (speedMph != null ? speedMph : speed * HurricaneUtils.MPS_TO_MPH);
        }
    }
}
