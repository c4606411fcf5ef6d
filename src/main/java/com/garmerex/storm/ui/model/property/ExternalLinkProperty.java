package com.garmerex.storm.ui.model.property;

/**
 * A link opened outside the app: the browser, or the video player for videos.
 */
public class ExternalLinkProperty extends LinkProperty {
}
