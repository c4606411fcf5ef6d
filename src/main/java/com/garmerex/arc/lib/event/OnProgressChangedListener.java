/*
 * Callback pair signalling the start and the end of a loading operation.
 */
package com.garmerex.arc.lib.event;

public interface OnProgressChangedListener {
    void onLoadingStarted();

    void onLoadingFinished();
}
