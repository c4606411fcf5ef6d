/*
 * Keeps one shared list of badges in memory, filled by loadBadges from a URI through the view
 * builder. Until loadBadges runs, the list is empty and every lookup returns null. Which badges
 * are achieved is stored separately, as a string set of ids in private SharedPreferences, so it
 * lasts across launches and does not depend on the list being loaded.
 */
package com.garmerex.storm.ui.quiz.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The bundle's badges (data/badges.json); the ids of those achieved are kept in preferences.
 */
public class BadgeManager {
    /**
     * Created eagerly when the class loads; every caller shares this one instance.
     */
    private static final BadgeManager instance = new BadgeManager();
    private static final String PREFERENCES = "badges";
    private static final String ACHIEVED = "achieved";

    private ArrayList<BadgeProperty> badges = new ArrayList<>();

    public static BadgeManager getInstance() {
        return instance;
    }

    public void loadBadges(Uri uri) {
        ArrayList<BadgeProperty> loaded = UiSettings.getInstance().getViewBuilder()
                .build(uri, new TypeToken<ArrayList<BadgeProperty>>() {}.getType());
        // A failed load replaces any earlier list with an empty one instead of keeping the old
        // badges.
        badges = loaded != null ? loaded : new ArrayList<>();
    }

    public ArrayList<BadgeProperty> getBadges() {
        return badges;
    }

    public BadgeProperty getBadgeById(String id) {
        for (BadgeProperty badge : badges) {
            // Badges with a null id are skipped; with duplicate ids, the first badge in the list
            // wins.
            if (badge.getId() != null && badge.getId().equals(id)) return badge;
        }
        return null;
    }

    public boolean isAchieved(Context context, String id) {
        // A null id always counts as not achieved.
        return id != null && preferences(context).getStringSet(ACHIEVED, new HashSet<>()).contains(id);
    }

    public void achieveBadgeWithId(Context context, String id) {
        if (id == null) return;
        // Android does not allow the set returned by getStringSet to be modified, so the ids are
        // copied into a new set before adding.
        Set<String> achieved = new HashSet<>(preferences(context).getStringSet(ACHIEVED, new HashSet<>()));
        achieved.add(id);
        // apply saves in the background; adding an id that is already stored leaves the set
        // unchanged.
        preferences(context).edit().putStringSet(ACHIEVED, achieved).apply();
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
