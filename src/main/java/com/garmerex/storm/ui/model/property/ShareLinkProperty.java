package com.garmerex.storm.ui.model.property;

import lombok.Getter;

/**
 * A link that shares its body text and destination with another app.
 */
@Getter
public class ShareLinkProperty extends LinkProperty {
    /**
     * Shared together with destination. The link's title is not part of what is shared.
     */
    private TextProperty body;
}
