package com.garmerex.storm.ui.model.grid;

import com.garmerex.storm.ui.model.Model;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A group of cells; shown as rows, one cell per row.
 */
@Getter
public class Grid extends Model {
    /**
     * Cells in order, each shown as a row of its own.
     */
    private ArrayList<Model> children = new ArrayList<>();
}
