package com.garmerex.storm.ui.model.list.collection;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A cell for another app: its icon, label, identifier and link.
 */
@Getter
public class AppCollectionItem extends Model {
    /**
     * Renditions of one icon.
     */
    private ArrayList<ImageProperty> icon;
    /**
     * The label drawn over the icon.
     */
    private TextProperty overlay;
    /**
     * Taken as given from the JSON.
     */
    private String identifier;
    private LinkProperty link;
}
