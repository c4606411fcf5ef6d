package com.garmerex.storm.ui.model.list;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A group of items with an optional header and footer; shown flat, header and footer as rows of
 * their own.
 */
@Getter
public class List extends Model {
    private TextProperty header;
    private TextProperty footer;
    /**
     * Shown flat between the header row and the footer row.
     */
    private ArrayList<Model> children = new ArrayList<>();

    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ListHeader extends Model {
        private TextProperty header;

        @Override
        public String getClassName() {
            // Fixed whatever className holds, so this row always resolves to the header view.
            return "_ListHeader";
        }
    }

    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ListFooter extends Model {
        private TextProperty footer;

        @Override
        public String getClassName() {
            // Fixed whatever className holds, so this row always resolves to the footer view.
            return "_ListFooter";
        }
    }
}
