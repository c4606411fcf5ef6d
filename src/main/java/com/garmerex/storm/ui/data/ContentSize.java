package com.garmerex.storm.ui.data;

/**
 * Size class of the content the app shows; picks the image resolution asked for.
 */
public enum ContentSize {
    /**
     * XLARGE asks for larger image renditions than NORMAL.
     */
    NORMAL, XLARGE
}
