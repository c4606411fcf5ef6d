package com.garmerex.storm.content.lib.manager;

import android.content.res.AssetManager;

import com.garmerex.storm.content.model.Manifest;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Deploys the bundle the app ships in its assets into the storage path: on first run, and again
 * when the shipped bundle is newer than the stored one (after an app upgrade).
 */
public class MigrationManager {
    /** What a bundle holds at its root. */
    private static final String[] BUNDLE = {"app.json", "manifest.json", "languages", "data", "pages", "content"};

    private final AssetManager assets;
    private final File storage;

    public MigrationManager(AssetManager assets, String storagePath) {
        this.assets = assets;
        this.storage = new File(storagePath);
    }

    /** True when the shipped bundle was deployed over older stored content. */
    public boolean migrate() {
        Manifest stored = readManifest(new File(storage, "manifest.json"));
        // A missing or unreadable stored manifest always deploys. Equal timestamps skip, so only a
        // strictly newer shipped bundle is copied.
        if (stored != null && stored.getTimestamp() >= shippedTimestamp()) return false;
        // Copies over the stored files; stored files the shipped bundle lacks are left in place.
        for (String entry : BUNDLE) copyAssets(entry);
        // False on first run even though the bundle was deployed.
        return stored != null;
    }

    private long shippedTimestamp() {
        try (InputStream in = assets.open("manifest.json")) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Manifest.class).getTimestamp();
        } catch (Exception e) {
            // An unreadable shipped manifest counts as 0, so any readable stored manifest is kept.
            return 0;
        }
    }

    static Manifest readManifest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Manifest.class);
        } catch (Exception e) {
            return null;
        }
    }

    private void copyAssets(String path) {
        try {
            String[] children = assets.list(path);
            // AssetManager.list gives a folder's children and an empty array for a file, so a
            // non-empty list means recurse. Empty folders are never created.
            if (children != null && children.length > 0) {
                for (String child : children) copyAssets(path + "/" + child);
                return;
            }
            File target = new File(storage, path);
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed asset is logged and skipped; the rest of the bundle is still copied.
            Timber.e(e, "Could not deploy asset %s", path);
        }
    }
}
