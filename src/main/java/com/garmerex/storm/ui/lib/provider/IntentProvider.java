package com.garmerex.storm.ui.lib.provider;

import android.content.Context;
import android.content.Intent;

import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

/**
 * Maps a page to the activity or fragment that shows it; null leaves the page to the next
 * provider.
 */
public abstract class IntentProvider {
    /**
     * Returns the fragment and its arguments to show the page inside an activity, or null.
     */
    public abstract FragmentIntent provideFragmentIntentForPageDescriptor(PageDescriptor pageDescriptor);

    /**
     * Returns an intent that starts an activity for the page, or null.
     */
    public abstract Intent provideIntentForPageDescriptor(Context context, PageDescriptor pageDescriptor);
}
