/*
 * Builds ContentSettings for the app id, then UiSettings with a custom image-list processor and
 * the content's cache resolver. QuizSettings is built on those finished settings. Only after that
 * is app.json read as the app and the badge list loaded. The tests share this setup and then reach
 * it through UiSettings.getInstance() and BadgeManager.getInstance().
 */
package com.garmerex.storm.ui;

import android.content.Context;
import android.net.Uri;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.migration.LegacyImageViewProcessor;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The shipped bundle read through cache:// URIs, with the stock providers and the quiz provider
 * that QuizSettings puts first.
 */
public class StormBundle {
    public static UiSettings load(Context context) {
        ContentSettings content = new ContentSettings.Builder(context).appId("ARC-HAZARD-US").build();
        UiSettings settings = new UiSettings.Builder(context)
                .registerType(new TypeToken<ArrayList<ImageProperty>>() {}.getType(), new LegacyImageViewProcessor())
                .registerUriResolver("cache", content.getUriResolvers().get("cache"))
                .build();
        new QuizSettings.Builder(settings).build();
        // The app has to be set here, because the tests look up page descriptors and the tab
        // vector through getApp().
        settings.setApp(settings.getViewBuilder().buildApp(Uri.parse("cache://app.json")));
        BadgeManager.getInstance().loadBadges(Uri.parse("cache://data/badges.json"));
        return settings;
    }
}
