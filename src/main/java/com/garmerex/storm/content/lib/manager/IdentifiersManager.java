package com.garmerex.storm.content.lib.manager;

import android.net.Uri;

import com.garmerex.storm.ContentSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import timber.log.Timber;

/**
 * Holds data/identifiers.json: for each app identifier, its names and Android details.
 */
public class IdentifiersManager {
    private static final IdentifiersManager instance = new IdentifiersManager();

    @Getter private final Map<String, JsonObject> apps = new LinkedHashMap<>();

    public static IdentifiersManager getInstance() {
        return instance;
    }

    public void loadApps(Uri uri) {
        // Cleared first, so a missing or unreadable file leaves no apps rather than the previous
        // ones.
        apps.clear();
        try (InputStream in = ContentSettings.getInstance().getFileFactory().loadFromUri(uri)) {
            if (in == null) return;
            JsonObject all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Kept in file order. A value that is not an object throws, and the apps put before it
            // stay.
            for (String id : all.keySet()) apps.put(id, all.getAsJsonObject(id));
        } catch (Exception e) {
            Timber.e(e, "Could not load %s", uri);
        }
    }
}
