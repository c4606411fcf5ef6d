package com.garmerex.storm.ui.model.page;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A page of content ("ListPage"): its name, title and the models it shows, in order.
 */
@Getter
public class Page extends Model {
    protected String name;
    protected TextProperty title;
    /**
     * Shown in this order. The list starts empty, so a page without children has an empty list,
     * not null.
     */
    protected ArrayList<Model> children = new ArrayList<>();
}
