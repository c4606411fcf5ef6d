/*
 * Keeps the sponsorship data URI in a static instance that Builder.build sets. getInstance returns
 * null before that, and the URI is null unless set.
 */
package com.garmerex.storm.ui;

import android.net.Uri;

import com.garmerex.storm.UiSettings;

import lombok.Getter;

/**
 * Where the bundle's sponsorship data is (data/sponsorship.json).
 */
@Getter
public class SponsorshipSettings {
    private static SponsorshipSettings instance;

    private Uri sponsorshipUri;

    public static SponsorshipSettings getInstance() {
        return instance;
    }

    public static class Builder {
        private final SponsorshipSettings settings = new SponsorshipSettings();

        public Builder(UiSettings uiSettings) {
        }

        public Builder sponsorshipUri(Uri uri) {
            settings.sponsorshipUri = uri;
            return this;
        }

        public SponsorshipSettings build() {
            // Each build replaces the shared instance, so the one built last wins.
            instance = settings;
            return settings;
        }
    }
}
