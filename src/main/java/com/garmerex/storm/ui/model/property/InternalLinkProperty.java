package com.garmerex.storm.ui.model.property;

/**
 * A link to a page of the bundle (cache://pages/…), a web page or a video.
 */
public class InternalLinkProperty extends LinkProperty {
}
