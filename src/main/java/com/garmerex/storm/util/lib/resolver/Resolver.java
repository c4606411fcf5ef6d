package com.garmerex.storm.util.lib.resolver;

import android.net.Uri;

/**
 * Maps a URI of its own scheme (such as cache://data/disasters.json) to a file:// URI.
 */
public interface Resolver {
    Uri resolveUri(Uri uri);
}
