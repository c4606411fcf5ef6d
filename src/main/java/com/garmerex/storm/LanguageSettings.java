package com.garmerex.storm;

import android.content.Context;
import android.net.Uri;

import com.garmerex.storm.language.lib.manager.LanguageManager;
import com.garmerex.storm.util.lib.resolver.Resolver;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * The language in use: which language file is loaded and the manager that holds its texts.
 */
public class LanguageSettings {
    /**
     * Set only by Builder.build; null before it runs.
     */
    private static LanguageSettings instance;

    @Getter private LanguageManager languageManager;

    public static LanguageSettings getInstance() {
        return instance;
    }

    /** Loads the current language file again, e.g. after a content update. */
    public void reloadLanguage(Context context) {
        // Loads again from the URI the manager currently reports.
        languageManager.load(languageManager.getLanguageUri());
    }

    /** Switches to the language file at the URI. */
    public void setDefaultLanguage(Context context, Uri languageUri) {
        languageManager.load(languageUri);
    }

    public static class Builder {
        private final Map<String, Resolver> resolvers = new HashMap<>();
        private Uri languageUri;

        public Builder(Context context) {
        }

        /**
         * A later resolver for the same scheme replaces the earlier one.
         */
        public Builder registerUriResolver(String scheme, Resolver resolver) {
            resolvers.put(scheme, resolver);
            return this;
        }

        public Builder languageUri(Uri languageUri) {
            this.languageUri = languageUri;
            return this;
        }

        public LanguageSettings build() {
            LanguageSettings settings = new LanguageSettings();
            settings.languageManager = new LanguageManager(resolvers);
            // Loaded before instance is set, so getInstance returns a manager that has already
            // loaded.
            settings.languageManager.load(languageUri);
            instance = settings;
            return settings;
        }
    }
}
