package com.garmerex.storm.content.lib.listener;

/**
 * Set in the content settings; UpdateManager calls it after deploying.
 */
public interface UpdateListener {
    /** Called on the main thread once new content has been deployed. */
    void onUpdateDownloaded();
}
