/*
 * Wraps the facility list that Gson reads from the VAFacilityData key of a response.
 */
package com.garmerex.arc.shelters.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VAFacilityResponse implements Serializable {

    @SerializedName("VAFacilityData")
    private List<VAFacility> facilities;

}
