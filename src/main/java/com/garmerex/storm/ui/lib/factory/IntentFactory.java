package com.garmerex.storm.ui.lib.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.lib.provider.IntentProvider;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.VideoPageDescriptor;
import com.garmerex.storm.ui.model.descriptor.WebPageDescriptor;
import com.garmerex.storm.ui.model.page.Page;

/**
 * Finds the screen of a page by asking each intent provider in turn; the first answer wins.
 */
public class IntentFactory {
    private final UiSettings settings;

    public IntentFactory(UiSettings settings) {
        this.settings = settings;
    }

    /**
     * Null for a null descriptor or when no provider answers. Provider order decides which screen
     * wins.
     */
    public FragmentIntent getFragmentIntentForPageDescriptor(PageDescriptor pageDescriptor) {
        if (pageDescriptor == null) return null;
        for (IntentProvider provider : settings.getIntentProviders()) {
            FragmentIntent intent = provider.provideFragmentIntentForPageDescriptor(pageDescriptor);
            if (intent != null) return intent;
        }
        return null;
    }

    /** The first provider's intent, carrying the page's URI for the screen it opens. */
    public Intent getIntentForPageDescriptor(Context context, PageDescriptor pageDescriptor) {
        if (pageDescriptor == null) return null;
        for (IntentProvider provider : settings.getIntentProviders()) {
            Intent intent = provider.provideIntentForPageDescriptor(context, pageDescriptor);
            if (intent != null) {
                // An EXTRA_URI the provider already set is kept; otherwise the descriptor's src is
                // added so the screen can load the page.
                if (!intent.hasExtra(StormActivity.EXTRA_URI)) {
                    intent.putExtra(StormActivity.EXTRA_URI, pageDescriptor.getSrc());
                }
                return intent;
            }
        }
        return null;
    }

    public Intent getIntentForPageUri(Context context, Uri uri) {
        return getIntentForPageDescriptor(context, getPageDescriptorForUri(uri));
    }

    public FragmentIntent getFragmentIntentForPageUri(Uri uri) {
        return getFragmentIntentForPageDescriptor(getPageDescriptorForUri(uri));
    }

    /**
     * The app's descriptor of the page with this src; else one made from the URI: a video, a web
     * page (.html), a native page (app://), or the page's own class read from the page itself.
     */
    public PageDescriptor getPageDescriptorForUri(Uri uri) {
        String src = uri.toString();
        PageDescriptor descriptor = settings.getApp() == null ? null : settings.getApp().findPageDescriptorBySrc(src);
        if (descriptor != null) {
            return descriptor;
        }
        LinkHandler links = settings.getLinkHandler();
        // Lowercased so .HTML matches too; a URI without a path counts as an empty path.
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        if (links.isVideo(uri) || links.isYoutubeVideo(uri)) {
            return new VideoPageDescriptor(src);
        } else if (path.endsWith(".html") || path.endsWith(".htm")) {
            return new WebPageDescriptor(src);
        } else if ("app".equals(uri.getScheme())) {
            return new PageDescriptor(src, null, "NativePage");
        }
        Page page = "storm".equals(uri.getScheme()) ? null : settings.getViewBuilder().buildPage(uri);
        String type = page != null && page.getClassName() != null ? page.getClassName() : "ListPage";
        return new PageDescriptor(src, page != null ? page.getName() : null, type);
    }
}
