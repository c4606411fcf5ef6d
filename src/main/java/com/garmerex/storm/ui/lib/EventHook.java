package com.garmerex.storm.ui.lib;

import android.view.View;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.LinkProperty;

/**
 * Told of every link a user taps, before the link opens (for analytics).
 */
public interface EventHook {
    /**
     * Runs before the link opens, so it sees the tap even when opening fails.
     */
    void onViewLinkedClicked(View view, Model model, LinkProperty link);
}
