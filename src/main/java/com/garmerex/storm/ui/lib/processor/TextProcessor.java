package com.garmerex.storm.ui.lib.processor;

import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.Locale;
import java.util.Map;

/**
 * Picks a text's value for the device language, else English, else its first value.
 */
public class TextProcessor {
    /**
     * Picks the device language, then "en", then whichever value the map iterates first. For
     * {"en":"Hi","fr":"Salut"}, French devices get "Salut" and German ones get "Hi".
     */
    public String process(TextProperty property) {
        Map<String, String> content = property == null ? null : property.getContent();
        // A null property, a null map or an empty map gives null, never a blank string.
        if (content == null || content.isEmpty()) {
            return null;
        }
        String text = content.get(Locale.getDefault().getLanguage());
        if (text == null) {
            text = content.get("en");
        }
        return text != null ? text : content.values().iterator().next();
    }
}
