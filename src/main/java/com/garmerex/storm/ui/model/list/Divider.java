/*
 * Gives a divider the class name "_Divider" when its JSON sets none.
 */
package com.garmerex.storm.ui.model.list;

/**
 * A line between rows.
 */
public class Divider extends ListItem {
    @Override
    public String getClassName() {
        return className != null ? className : "_Divider";
    }
}
