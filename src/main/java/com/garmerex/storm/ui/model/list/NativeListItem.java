package com.garmerex.storm.ui.model.list;

import lombok.Getter;

/**
 * A row that the app draws itself, known by its name.
 */
@Getter
public class NativeListItem extends ListItem {
    /**
     * The name the app matches to draw this row.
     */
    private String name;
}
