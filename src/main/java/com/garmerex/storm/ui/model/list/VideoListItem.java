package com.garmerex.storm.ui.model.list;

import com.garmerex.storm.ui.model.property.LinkProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A row for a video; its videos are links, the first one plays.
 */
@Getter
public class VideoListItem extends ListItem {
    /**
     * Has no default value, so it stays null when the JSON omits videos.
     */
    private ArrayList<LinkProperty> videos;
}
