package com.garmerex.storm.ui.model.page;

import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A page made of tabs, each tab another page.
 */
@Getter
public class TabbedPageCollection extends Page {
    /**
     * One descriptor per tab, in tab order.
     */
    private ArrayList<TabbedPageDescriptor> pages = new ArrayList<>();
}
