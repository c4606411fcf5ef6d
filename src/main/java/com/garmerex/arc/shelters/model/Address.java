/*
 * Formats a postal address as one string, joining its parts with a delimiter the caller picks.
 */
package com.garmerex.arc.shelters.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Address implements Serializable {
    private String address;
    private String number;
    private String road;
    private String city;
    private String county;
    private String state;
    private String zip;

    /**
     * A non-null address field wins over number and road; otherwise number and road are joined by
     * a space. Each null part is skipped. With ", " as delimiter, number "12", road "Main St",
     * city "Springfield", state "IL" and zip "62701" give "12 Main St, Springfield, IL, 62701".
     */
    public String toString(String delimiter) {
        final StringBuilder results = new StringBuilder();
        if (address != null) {
            results.append(address);
            results.append(delimiter);
        } else {
            if (number != null) {
                results.append(number);
                results.append(" ");
            }
            if (road != null) {
                results.append(road);
                results.append(delimiter);
            }
        }
        if (city != null) {
            results.append(city);
            results.append(delimiter);
        }
        if (county != null) {
            results.append(county);
            results.append(delimiter);
        }
        if (state != null) {
            results.append(state);
            results.append(delimiter);
        }
        if (zip != null) {
            results.append(zip);
        }
        return results.toString();
    }
}
