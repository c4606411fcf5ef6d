/*
 * Turns an Android Address into one string through builder-style setters, each returning this so
 * calls can be chained before build. Address lines are joined with ", ", or with newlines under
 * prettyPrint. The result is then optionally cut to a maximum length and trimmed.
 */
package com.garmerex.alerts.util;

import android.location.Address;

public class AddressFormatter {
    private Address address;
    private boolean includeAllLines = false;
    /**
     * -1 means no line count was set; if includeAllLines is also unset, build adds no lines and
     * returns an empty string.
     */
    private int includeLines = -1;

    private boolean includeTown = false;
    private boolean prettyPrint = false;
    /**
     * -1 means no length limit; any value of 0 or more cuts the built text in build.
     */
    private int maxCount = -1;

    public AddressFormatter(Address address) {
        this.address = address;
    }

    public AddressFormatter includeAllLines() {
        this.includeAllLines = true;
        return this;
    }

    public AddressFormatter includeMaxLines(int maxLines) {
        this.includeLines = maxLines;
        return this;
    }

    public AddressFormatter prettyPrint() {
        this.prettyPrint = true;
        return this;
    }

    public AddressFormatter maxCount(int maxLength) {
        this.maxCount = maxLength;
        return this;
    }

    /**
     * includeMaxLines(0) passes the check below but gives n = 0, so it also yields an empty
     * string.
     */
    public String build() {
        StringBuilder addressString = new StringBuilder(100);
        if (this.includeAllLines || this.includeLines > -1) {
            // getMaxAddressLineIndex() is the index of the last line, so add one to get the line count;
            // a larger count asked for gives just the lines there are
            int n = this.includeAllLines ? address.getMaxAddressLineIndex() + 1 : Math.min(this.includeLines, address.getMaxAddressLineIndex() + 1);

            for (int i = 0; i < n; i++) {
                // The separator goes only between lines, never before the first one, so the text
                // has no leading ", ".
                if (addressString.length() > 0) {
                    addressString.append(this.prettyPrint ? "\n" : ", ");
                }

                addressString.append(address.getAddressLine(i));
            }
        }

        // Truncation happens before trim. For example, with maxCount(10), "12 Main St, Town"
        // becomes "12 Main St", and a cut that lands right after a separator loses the trailing
        // space to trim.
        if (this.maxCount > -1) {
            int len = Math.min(this.maxCount, addressString.length());
            return addressString.substring(0, len).trim();
        }
        else {
            return addressString.toString().trim();
        }
    }
}
