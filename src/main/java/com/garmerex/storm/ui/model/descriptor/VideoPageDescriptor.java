package com.garmerex.storm.ui.model.descriptor;

import lombok.NoArgsConstructor;

/**
 * A video (a file or a YouTube link), shown by the video player.
 */
@NoArgsConstructor
public class VideoPageDescriptor extends PageDescriptor {
    public VideoPageDescriptor(String src) {
        // Has no name; its type is fixed to VideoPage.
        super(src, null, "VideoPage");
    }
}
