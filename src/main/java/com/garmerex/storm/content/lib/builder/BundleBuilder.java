/*
 * Reads a bundle's manifest JSON through the file factory, which maps a registered scheme to a
 * file, and parses it with Gson into a Manifest.
 */
package com.garmerex.storm.content.lib.builder;

import android.net.Uri;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.content.model.Manifest;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

public class BundleBuilder {
    private final FileFactory fileFactory;

    public BundleBuilder(FileFactory fileFactory) {
        this.fileFactory = fileFactory;
    }

    /** The manifest at the URI, or null when it is missing or unreadable. */
    public Manifest buildManifest(Uri uri) {
        try (InputStream in = fileFactory.loadFromUri(uri)) {
            // A null stream from an unknown scheme or a missing file gives null without parsing.
            // Any read or parse error goes to the catch below and also gives null.
            return in == null ? null : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Manifest.class);
        } catch (Exception e) {
            Timber.e(e, "Could not read manifest %s", uri);
            return null;
        }
    }
}
