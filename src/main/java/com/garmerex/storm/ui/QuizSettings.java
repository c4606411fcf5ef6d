/*
 * Holds the quiz event hooks in one static instance that Builder.build sets. Unless skipped, build
 * also puts a QuizIntentProvider at the front of the UI settings' intent providers. getInstance
 * returns null until build has run.
 */
package com.garmerex.storm.ui;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.provider.IntentProvider;
import com.garmerex.storm.ui.quiz.lib.QuizEventHook;
import com.garmerex.storm.ui.quiz.lib.provider.QuizIntentProvider;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Quiz set-up: the hooks told when a quiz is marked. Unless skipped, puts a
 * {@link QuizIntentProvider} first among the UI settings' providers.
 */
@Getter
public class QuizSettings {
    /**
     * Replaced on each build, so the settings built last win.
     */
    private static QuizSettings instance;

    private final List<QuizEventHook> eventHooks = new ArrayList<>();

    public static QuizSettings getInstance() {
        return instance;
    }

    public static class Builder {
        private final UiSettings uiSettings;
        private final QuizSettings settings = new QuizSettings();
        private boolean skipIntentProvider;

        public Builder(UiSettings uiSettings) {
            this.uiSettings = uiSettings;
        }

        public Builder registerEventHook(QuizEventHook hook) {
            settings.eventHooks.add(hook);
            return this;
        }

        public Builder skipIntentProvider(boolean skip) {
            skipIntentProvider = skip;
            return this;
        }

        public QuizSettings build() {
            if (!skipIntentProvider) {
                boolean present = false;
                // Scans every provider. One already present, in any position, prevents adding a
                // second.
                for (IntentProvider provider : uiSettings.getIntentProviders()) {
                    present |= provider instanceof QuizIntentProvider;
                }
                // Index 0 puts the quiz provider ahead of the providers already registered.
                if (!present) uiSettings.getIntentProviders().add(0, new QuizIntentProvider());
            }
            instance = settings;
            return settings;
        }
    }
}
