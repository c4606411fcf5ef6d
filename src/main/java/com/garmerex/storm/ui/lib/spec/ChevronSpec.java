package com.garmerex.storm.ui.lib.spec;

import com.garmerex.storm.ui.model.list.ListItem;

/**
 * Says which rows show a chevron: the standard spec marks every row that opens a link.
 */
public class ChevronSpec {
    public static ChevronSpec standardChevronSpec() {
        return new ChevronSpec();
    }

    /**
     * Only the presence of a link is checked, so any link type shows a chevron.
     */
    public boolean shouldShowChevron(ListItem item) {
        return item.getLink() != null;
    }
}
