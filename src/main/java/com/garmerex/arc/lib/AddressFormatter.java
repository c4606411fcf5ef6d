/*
 * Joins an Android Address's lines into one string. The chained setters each set a flag and return
 * the same formatter, and build() reads those flags once. Lines are separated by commas, or by
 * newlines when pretty printing, and the result can be cut to a character limit.
 */
package com.garmerex.arc.lib;

import android.location.Address;

/**
 * Builder class for formatting Android {@link Address} objects.
 */
public class AddressFormatter {

    private Address address;

    private boolean includeAllLines = false;

    /**
     * -1 means no count was set; any value of 0 or more turns on line output even when
     * includeAllLines is off.
     */
    private int includeLines = -1;

    private boolean includeTown = false;

    private boolean prettyPrint = false;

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

    public AddressFormatter maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder(100);

        // With includeAllLines set but no address lines (max index -1) and no explicit count,
        // nothing is added and an empty string is returned.
        if ((includeAllLines && address.getMaxAddressLineIndex() > -1) || includeLines > -1) {
            // Index is zero-based, so a max index of 2 gives 3 lines; an explicit count is
            // clamped to the address's line count.
            int maxLines = includeAllLines ? address.getMaxAddressLineIndex() + 1 : Math.min(includeLines, address.getMaxAddressLineIndex() + 1);
            for (int i = 0; i < maxLines; i++) {
                if (builder.length() > 0) {
                    builder.append(prettyPrint ? "\n" : ", ");
                }
                builder.append(address.getAddressLine(i));
            }
        }

        if (maxCount > -1) {
            // Cuts first and trims after, so "12 High St, Leeds" with maxCount 12 becomes "12 High
            // St, " and then "12 High St,".
            return builder.substring(0, Math.min(maxCount, builder.length())).trim();
        }

        return builder.toString().trim();
    }
}
