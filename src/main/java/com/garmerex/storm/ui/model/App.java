/*
 * Holds the parsed app.json and looks up page descriptors in map by a linear scan, returning the
 * first match or null.
 */
package com.garmerex.storm.ui.model;

import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

import java.util.ArrayList;

import lombok.Getter;

/**
 * The bundle's app.json: the first page (vector), the default language pack and the named pages.
 */
@Getter
public class App extends Model {
    private String vector;
    private String pack;
    private ArrayList<PageDescriptor> map = new ArrayList<>();

    public PageDescriptor findPageDescriptor(String name) {
        for (PageDescriptor descriptor : map) {
            // A null name never matches; with duplicate names, the earliest entry in map wins.
            if (name != null && name.equals(descriptor.getName())) {
                return descriptor;
            }
        }
        return null;
    }

    public PageDescriptor findPageDescriptorBySrc(String src) {
        for (PageDescriptor descriptor : map) {
            // The same rules apply here as for names, matched on src.
            if (src != null && src.equals(descriptor.getSrc())) {
                return descriptor;
            }
        }
        return null;
    }
}
