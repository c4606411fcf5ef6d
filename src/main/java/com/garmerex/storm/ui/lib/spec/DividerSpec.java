package com.garmerex.storm.ui.lib.spec;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.ListItem;

import java.util.List;

/**
 * Says which row, if any, to show after the row at {@code index} of a page.
 */
public interface DividerSpec {
    /**
     * Returns the row to insert after models[index], or null for none.
     */
    ListItem shouldAddDivider(int index, List<Model> models);
}
