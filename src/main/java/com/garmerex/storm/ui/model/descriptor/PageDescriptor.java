package com.garmerex.storm.ui.model.descriptor;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Where a page is (src), its name in the app and its type (the page's JSON class, or "NativePage").
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class PageDescriptor {
    private String src;
    private String name;
    /**
     * The intent providers route on this. A null type gets no fragment from the default provider.
     */
    private String type;
}
