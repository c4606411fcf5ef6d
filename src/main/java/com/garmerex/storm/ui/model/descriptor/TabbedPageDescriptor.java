package com.garmerex.storm.ui.model.descriptor;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A tab of a tabbed page: the page it shows and the title and icon of its tab.
 */
@Getter
public class TabbedPageDescriptor extends PageDescriptor {
    /**
     * The tab's title and icon; src and name come from PageDescriptor.
     */
    private TabBarItem tabBarItem;

    @Getter
    public static class TabBarItem {
        private TextProperty title;
        /**
         * Renditions of one icon, each with its own size.
         */
        private ArrayList<ImageProperty> image;
    }
}
