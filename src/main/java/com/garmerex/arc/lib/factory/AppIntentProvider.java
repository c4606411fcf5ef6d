/*
 * Decides which screen opens for a Storm page descriptor, either as a fragment or as an activity
 * intent. The fragment path matches a few fixed src URIs to app fragments. Otherwise it asks the
 * library's DefaultIntentProvider and swaps its plain and tabbed Storm fragments for the app's own
 * versions, keeping the same title and arguments. The activity path tries name, type and
 * descriptor-class checks in a fixed order, and the first match wins. Anything left goes to
 * defaultIntent, which keeps only the default intents it can remap to app activities. Both paths
 * return null when nothing applies.
 */
package com.garmerex.arc.lib.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmerex.arc.hzd.BootActivity;
import com.garmerex.arc.hzd.CustomStormActivity;
import com.garmerex.arc.hzd.MainActivity;
import com.garmerex.arc.hzd.SettingsActivity;
import com.garmerex.arc.hzd.feed.AlertHelpActivity;
import com.garmerex.arc.hzd.feed.fragment.AlertsFragment;
import com.garmerex.arc.hzd.fragment.CustomStormFragment;
import com.garmerex.arc.hzd.fragment.CustomStormQuizLoseFragment;
import com.garmerex.arc.hzd.fragment.CustomStormQuizWinFragment;
import com.garmerex.arc.hzd.shelters.fragment.ShelterMapHolderFragment;
import com.garmerex.arc.hzd.toolkit.ToolkitActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.activity.StormWebActivity;
import com.garmerex.storm.ui.activity.VideoPlayerActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormBottomTabsFragment;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.fragment.StormTabbedFragment;
import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.lib.provider.DefaultIntentProvider;
import com.garmerex.storm.ui.lib.provider.IntentProvider;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.VideoPageDescriptor;
import com.garmerex.storm.ui.model.descriptor.WebPageDescriptor;

public class AppIntentProvider extends IntentProvider {
    /**
     * Compared case-insensitively against the descriptor's src, so a src differing only in letter
     * case still opens the shelter map fragment.
     */
    public static String URI_NATIVE_PAGE_MAPS = "app://native/pages/maps";

    @Nullable
    @Override
    public FragmentIntent provideFragmentIntentForPageDescriptor(PageDescriptor pageDescriptor) {
        // Handle native pages
        if ("app://native/pages/hub".equalsIgnoreCase(pageDescriptor.getSrc())) {
            return new FragmentIntent(AlertsFragment.class);
        } else if (URI_NATIVE_PAGE_MAPS.equalsIgnoreCase(pageDescriptor.getSrc())) {
            return new FragmentIntent(ShelterMapHolderFragment.class);
        } else if("storm://pages/quiz_lose".equals(pageDescriptor.getSrc())) {
            return new FragmentIntent(CustomStormQuizLoseFragment.class);
        } else if("storm://pages/quiz_win".equals(pageDescriptor.getSrc())) {
            return new FragmentIntent(CustomStormQuizWinFragment.class);
        } else {
            // Generate the Storm fragment intent
            FragmentIntent stormFragmentIntent = new DefaultIntentProvider().provideFragmentIntentForPageDescriptor(pageDescriptor);
            if (stormFragmentIntent != null) {
                // If this is a normal Storm page, swap the fragment for our custom implementation
                if (StormFragment.class.isAssignableFrom(stormFragmentIntent.getFragment())) {
                    return new FragmentIntent(
                            CustomStormFragment.class,
                            stormFragmentIntent.getTitle(),
                            stormFragmentIntent.getArguments()
                    );
                    // If this is a tabbed storm page, swap the fragment for the bottom tabs implementation
                } else if (StormTabbedFragment.class.isAssignableFrom(stormFragmentIntent.getFragment())) {
                    return new FragmentIntent(
                            StormBottomTabsFragment.class,
                            stormFragmentIntent.getTitle(),
                            stormFragmentIntent.getArguments()
                    );
                }
            }
        }

        // Reached when the default provider gives null or a fragment that is neither kind of Storm
        // fragment; such fragments are dropped rather than passed through.
        return null;
    }

    @Nullable
    @Override
    public Intent provideIntentForPageDescriptor(Context context, PageDescriptor pageDescriptor) {
        // Name checks come first, so a page named language_switch opens settings even if it is
        // also a video or web page.
        if ("language_switch".equalsIgnoreCase(pageDescriptor.getName())) {
            Intent languageIntent = new Intent(context, SettingsActivity.class);
            languageIntent.putExtra(Constants.EXTRA_SWITCH_LANGUAGE, true);
            return languageIntent;
        } else if (pageDescriptor.getType().equals("NativePage") && "hub".equals(pageDescriptor.getName())) {
            Intent intent = new Intent(context, BootActivity.class);
            // NEW_TASK with CLEAR_TASK finishes every activity in the existing task, so
            // BootActivity starts as the new root and Back cannot return to earlier screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return intent;
        } else if ("toolkit".equalsIgnoreCase(pageDescriptor.getName())) {
            return new Intent(context, ToolkitActivity.class);
        } else if ("alert_help_android".equalsIgnoreCase(pageDescriptor.getName())) {
            return new Intent(context, AlertHelpActivity.class);
        } else if (pageDescriptor instanceof VideoPageDescriptor
                || AppConfiguration.getInstance().getStormUiSettings().getLinkHandler().isYoutubeVideo(Uri.parse(pageDescriptor.getSrc()))
                || AppConfiguration.getInstance().getStormUiSettings().getLinkHandler().isVideo(Uri.parse(pageDescriptor.getSrc()))) {
            return new Intent(context, VideoPlayerActivity.class);
        } else if (pageDescriptor instanceof WebPageDescriptor) {
            Intent intent = new Intent(context, StormWebActivity.class);
            // The web activity receives the src under the key extra_file_name; no other extra is
            // set.
            intent.putExtra("extra_file_name", pageDescriptor.getSrc());
            return intent;
        } else {
            // Every remaining descriptor goes through the library's default mapping and the
            // remapping below.
            return defaultIntent(context, pageDescriptor);
        }
    }

    /**
     * Wraps the library's default intent: a page whose src equals the app's configured vector
     * opens MainActivity, and an intent aimed at StormActivity is redirected to
     * CustomStormActivity. Any other default intent, and a null one, yields null.
     */
    @Nullable
    private Intent defaultIntent(@NonNull Context context, @NonNull PageDescriptor pageDescriptor) {
        // Get the default intent
        Intent intent = new DefaultIntentProvider().provideIntentForPageDescriptor(context, pageDescriptor);

        if (intent != null) {
            Intent customIntent = null;
            // The vector check runs before the component check, so a vector page goes to
            // MainActivity whatever activity the default intent targeted.
            if (pageDescriptor.getSrc().equals(AppConfiguration.getInstance().getStormUiSettings().getApp().getVector())) {
                customIntent = new Intent(context, MainActivity.class);
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(StormActivity.class.getName())) {
                // Create an intent for our custom activity
                customIntent = new Intent(context, CustomStormActivity.class);
            }

            if (customIntent != null) {
                // Copying the default intent's extras carries the page data over to the
                // replacement activity; a default intent without extras leaves the new intent with
                // none.
                if (intent.getExtras() != null) {
                    customIntent.putExtras(intent.getExtras());
                }
                return customIntent;
            }
        }

        return null;
    }

}
