/*
 * Names a geographic region, given as a GeoJSON object, together with one list of ints. The
 * constructor stores that list either as the whitelist or as the blacklist and leaves the other
 * null, and hasWhiteList reports which of the two was given.
 */
package com.garmerex.alerts.model.regions;

import com.garmerex.geojson.GeoJsonObject;

public class Zone {

    private String name;
    private int[ ] whitelist;
    private int[ ] blacklist;
    private GeoJsonObject region;

    public String getName() {
        return name;
    }

    public int[ ] getWhitelist() {
        return whitelist;
    }

    public int[ ] getBlacklist() {
        return blacklist;
    }

    public GeoJsonObject getRegion() {
        return region;
    }

    public Zone(String name, int[ ] list, GeoJsonObject region, boolean isWhitelist) {
        this.name = name;
        this.region = region;

        if (isWhitelist) {
            this.whitelist = list;
        }
        else this.blacklist = list;
    }

    public boolean hasWhiteList() {
        return this.whitelist != null;
    }
}
