/*
 * Loads one language file into a key-to-text map, mapping a registered URI scheme to a file URI
 * first. It answers text lookups and the locale name from that map and URI. load can be called
 * again to switch language, and each call starts from an empty map.
 */
package com.garmerex.storm.language.lib.manager;

import android.content.Context;
import android.net.Uri;

import com.garmerex.storm.util.lib.resolver.Resolver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Holds the texts of one language file, a flat JSON object of "_KEY": "text".
 */
public class LanguageManager {
    private final Map<String, Resolver> resolvers;
    private Uri languageUri;
    private Map<String, String> values = Collections.emptyMap();

    public LanguageManager(Map<String, Resolver> resolvers) {
        this.resolvers = resolvers;
    }

    public void load(Uri uri) {
        languageUri = uri;
        // Resetting before reading means a null URI, a missing file or bad JSON leaves no texts,
        // never those of the previous language.
        values = Collections.emptyMap();
        if (uri == null) return;
        Resolver resolver = resolvers.get(uri.getScheme());
        Uri file = resolver != null ? resolver.resolveUri(uri) : uri;
        try (InputStream in = new FileInputStream(file.getPath())) {
            Map<String, String> loaded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            if (loaded != null) values = loaded;
        } catch (Exception e) {
            Timber.e(e, "Could not load language %s", uri);
        }
    }

    public Uri getLanguageUri() {
        return languageUri;
    }

    /** The text for the key, or null when the language has none. */
    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * The loaded language as "country_language" from its file name (e.g. "gbr_en"), else the
     * device's.
     */
    public String getLocale(Context context) {
        if (languageUri != null) {
            String name = languageUri.toString();
            return name.substring(name.lastIndexOf('/') + 1).replace(".json", "");
        }
        Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the device locale: country GB and language en give "gbr_en".
        return (locale.getISO3Country() + "_" + locale.getLanguage()).toLowerCase(Locale.US);
    }
}
