package com.garmerex.storm.ui.model.property;

/**
 * A link to a named page of the app (its name in app.json).
 */
public class DestinationLinkProperty extends LinkProperty {
}
