package com.garmerex.storm.ui.model.property;

import lombok.Getter;

/**
 * A link with its title; the subclass (the JSON {@code class}) says how the destination opens.
 */
@Getter
public class LinkProperty {
    protected TextProperty title;
    /**
     * The raw target; the subclass, not the form of this string, decides how it opens.
     */
    protected String destination;
}
