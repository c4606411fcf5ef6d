/*
 * Turns a tapped link into an Intent, chosen by the link's Java class, and starts it from the
 * given context. The checks run in order: share, URI, external and destination links. Any other
 * link is taken as an internal page URI and resolved by the intent factory. isVideo and
 * isYoutubeVideo are also used by IntentFactory when it builds a descriptor from a URI. No path
 * throws: a missing screen or a missing app is logged and the tap does nothing.
 */
package com.garmerex.storm.ui.lib.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.activity.VideoPlayerActivity;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.property.DestinationLinkProperty;
import com.garmerex.storm.ui.model.property.ExternalLinkProperty;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.ShareLinkProperty;
import com.garmerex.storm.ui.model.property.UriLinkProperty;

import timber.log.Timber;

/**
 * Opens a tapped link: shares share links, hands URI links to the system, plays external videos
 * and opens other external links in the browser, opens destination links by page name, and
 * internal links (pages, bundled web pages, videos) through the intent factory.
 */
public class LinkHandler {
    public void handleLink(Context context, LinkProperty property) {
        // A null link or a null destination does nothing.
        if (property == null || property.getDestination() == null) {
            return;
        }
        UiSettings settings = UiSettings.getInstance();
        String destination = property.getDestination();
        Uri uri = Uri.parse(destination);
        Intent intent = null;
        if (property instanceof ShareLinkProperty) {
            // For example, the body "Look at this" gives the text "Look at this" followed by a
            // space and the destination. A null body shares only the destination.
            String body = settings.getTextProcessor().process(((ShareLinkProperty) property).getBody());
            intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, body == null ? destination : body + " " + destination);
            // A chooser with no title makes the system ask the user for the target app on each
            // share.
            intent = Intent.createChooser(intent, null);
        } else if (property instanceof UriLinkProperty) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destination.replaceFirst("^(tel|mailto|sms)://", "$1:")));
        } else if (property instanceof ExternalLinkProperty) {
            // A YouTube host or a path such as "/clip.mp4" goes to the in-app player, with the
            // destination as EXTRA_URI.
            if (isYoutubeVideo(uri) || isVideo(uri)) {
                intent = new Intent(context, VideoPlayerActivity.class).putExtra(StormActivity.EXTRA_URI, destination);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        } else if (property instanceof DestinationLinkProperty) {
            App app = settings.getApp();
            // Here the destination is a page name looked up in the App, not a URI. A null app or
            // an unknown name leaves intent null.
            PageDescriptor page = app == null ? null : app.findPageDescriptor(destination);
            if (page != null) {
                intent = settings.getIntentFactory().getIntentForPageDescriptor(context, page);
            }
        } else {
            intent = settings.getIntentFactory().getIntentForPageUri(context, uri);
        }
        if (intent == null) {
            Timber.w("No screen for link %s", destination);
            return;
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No app for link %s", destination);
        }
    }

    public boolean isYoutubeVideo(Uri uri) {
        String host = uri == null ? null : uri.getHost();
        return host != null && (host.endsWith("youtube.com") || host.equals("youtu.be"));
    }

    public boolean isVideo(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        // Only the path is checked, in lower case, so "/a/B.MP4?t=1" matches, because the query is
        // not part of the path.
        return path != null && path.toLowerCase().matches(".*\\.(mp4|m4v|3gp|webm|mkv)$");
    }
}
