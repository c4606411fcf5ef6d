package com.garmerex.storm.ui.model.descriptor;

import lombok.NoArgsConstructor;

/**
 * A bundled HTML page, shown by the web activity.
 */
@NoArgsConstructor
public class WebPageDescriptor extends PageDescriptor {
    public WebPageDescriptor(String src) {
        // Has no name. The src becomes the web activity's file name.
        super(src, null, "WebPage");
    }
}
