package com.garmerex.storm.ui.model.property;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One rendition of an image: its source URI and its size in pixels (0 when unknown).
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ImageProperty {
    private String src;
    /**
     * Both width and height stay 0 when the JSON omits them.
     */
    private int width;
    private int height;
}
