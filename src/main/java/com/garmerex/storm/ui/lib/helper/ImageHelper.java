package com.garmerex.storm.ui.lib.helper;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

public class ImageHelper {
    /**
     * The source of the smallest rendition at least {@code width} wide, else of the widest one;
     * null when there is none.
     */
    public static String getImageSrc(ArrayList<ImageProperty> images, int width, int height) {
        // With widths 100, 300 and 600, a width of 250 gives 300 and a width of 800 gives 600.
        // Entries without a src are skipped, height is never used, and on ties the first entry
        // stays.
        ImageProperty best = null;
        if (images != null) {
            for (ImageProperty image : images) {
                if (image == null || image.getSrc() == null) continue;
                if (best == null) {
                    best = image;
                } else if (best.getWidth() >= width) {
                    if (image.getWidth() >= width && image.getWidth() < best.getWidth()) best = image;
                } else if (image.getWidth() > best.getWidth()) {
                    best = image;
                }
            }
        }
        return best == null ? null : best.getSrc();
    }
}
