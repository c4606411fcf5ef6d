package com.garmerex.storm.ui.model.property;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A text by language code; each value may be a language key ("_KEY") that the text processor
 * looks up.
 */
@Getter
@NoArgsConstructor
public class TextProperty {
    /**
     * Keys are language codes such as "en". The processor returns null when this map is null or
     * empty.
     */
    private Map<String, String> content;

    public TextProperty(Map<String, String> content) {
        this.content = content;
    }
}
