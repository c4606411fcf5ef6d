package com.garmerex.storm.content.lib.factory;

import android.net.Uri;

import com.garmerex.storm.util.lib.resolver.Resolver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

/**
 * Opens file:// URIs, and URIs of a registered scheme (cache://) through their resolver.
 */
public class FileFactory {
    private final Map<String, Resolver> resolvers;

    public FileFactory(Map<String, Resolver> resolvers) {
        this.resolvers = resolvers;
    }

    /** The file's stream, or null when it is missing. The caller closes it. */
    public InputStream loadFromUri(Uri uri) {
        if (uri == null) return null;
        Resolver resolver = resolvers.get(uri.getScheme());
        Uri fileUri = resolver != null ? resolver.resolveUri(uri) : uri;
        try {
            return "file".equals(fileUri.getScheme()) ? new FileInputStream(fileUri.getPath()) : null;
        } catch (FileNotFoundException e) {
            // A missing file gives null, the same as an unknown scheme, so callers cannot tell the
            // two apart.
            return null;
        }
    }
}
