package com.garmerex.arc.lib.manager;

import com.garmerex.arc.model.AppIdentifier;
import com.garmerex.storm.content.lib.manager.IdentifiersManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The other apps of the collection, from the identifiers that the content bundle lists.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * The Android package of the app with the identifier, or "" when it has none.
     */
    public String getAppPackageName(String identifier) {
        JsonObject json = identifier == null ? null : IdentifiersManager.getInstance().getApps().get(identifier);
        // Only the android map's "packageName" entry is read; a missing app, map or entry each
        // give "".
        Map<String, String> android = json == null ? null : new Gson().fromJson(json, AppIdentifier.class).getAndroid();
        String packageName = android == null ? null : android.get("packageName");
        return packageName == null ? "" : packageName;
    }
}
