/*
 * Holds a facility's fax number and its list of phone numbers.
 */
package com.garmerex.arc.shelters.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * VAFacilityContact model object
 */
@Data
public class VAFacilityContact implements Serializable {
    private String fax;
    private List<String> phone;

    public String getFaxNumber() {
        // A null fax is replaced by an empty string in the field itself, so later getFax calls see
        // it too.
        if (TextUtils.isEmpty(fax)) {
            fax = "";
        }
        return fax;
    }
}
