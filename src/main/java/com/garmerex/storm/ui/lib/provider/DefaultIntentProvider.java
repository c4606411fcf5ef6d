/*
 * Turns a page descriptor into either a fragment description or an activity intent. The fragment
 * path picks the fragment class from the descriptor's type string and passes the page's src as an
 * argument. The activity path picks the activity from the descriptor's subclass, with web and
 * video descriptors first. Both paths put the src under StormActivity.EXTRA_URI, and both return
 * null for any page they do not handle.
 */
package com.garmerex.storm.ui.lib.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.activity.StormWebActivity;
import com.garmerex.storm.ui.activity.VideoPlayerActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.fragment.StormTabbedFragment;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.VideoPageDescriptor;
import com.garmerex.storm.ui.model.descriptor.WebPageDescriptor;

/**
 * The stock routes: list and grid pages to {@link StormFragment}, tabbed pages to
 * {@link StormTabbedFragment}, both hosted by {@link StormActivity}; web pages and videos to their
 * activities. Native pages get nothing here.
 */
public class DefaultIntentProvider extends IntentProvider {
    @Override
    public FragmentIntent provideFragmentIntentForPageDescriptor(PageDescriptor pageDescriptor) {
        // Switching on a null string throws NullPointerException, so a missing descriptor or type
        // returns null first.
        if (pageDescriptor == null || pageDescriptor.getType() == null) {
            return null;
        }
        Class<? extends Fragment> fragment;
        // For example, "GridPage" falls through to StormFragment, while "WebPage", "NativePage" or
        // an unknown type reach default and return null.
        switch (pageDescriptor.getType()) {
            case "TabbedPageCollection":
                fragment = StormTabbedFragment.class;
                break;
            case "ListPage":
            case "GridPage":
                fragment = StormFragment.class;
                break;
            default:
                return null;
        }
        // The fragment finds its page through this argument; the FragmentIntent's middle argument
        // is left null.
        Bundle arguments = new Bundle();
        arguments.putString(StormActivity.EXTRA_URI, pageDescriptor.getSrc());
        return new FragmentIntent(fragment, null, arguments);
    }

    @Override
    public Intent provideIntentForPageDescriptor(Context context, PageDescriptor pageDescriptor) {
        Intent intent;
        // Subclass checks come first, so a web or video descriptor is routed by its class whatever
        // its type string says; a null descriptor fails both checks.
        if (pageDescriptor instanceof WebPageDescriptor) {
            intent = new Intent(context, StormWebActivity.class);
            intent.putExtra(StormWebActivity.EXTRA_FILE_NAME, pageDescriptor.getSrc());
        } else if (pageDescriptor instanceof VideoPageDescriptor) {
            intent = new Intent(context, VideoPlayerActivity.class);
        } else if (pageDescriptor == null || "NativePage".equals(pageDescriptor.getType())) {
            return null;
        } else {
            // Every other type, including unknown ones, opens StormActivity.
            intent = new Intent(context, StormActivity.class);
        }
        // Web and video intents get this extra too, besides the file name extra for web pages.
        intent.putExtra(StormActivity.EXTRA_URI, pageDescriptor.getSrc());
        return intent;
    }
}
