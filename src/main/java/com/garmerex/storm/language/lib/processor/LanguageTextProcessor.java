package com.garmerex.storm.language.lib.processor;

import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Replaces a text that is a language key with its text in the current language.
 */
public class LanguageTextProcessor {
    public String process(String text) {
        // A text the language has no entry for comes back unchanged.
        return text == null ? null : LocalisationHelper.localise(text);
    }
}
