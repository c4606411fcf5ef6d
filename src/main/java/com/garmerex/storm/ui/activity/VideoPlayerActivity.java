/*
 * Either hands a YouTube URI to the system as a view intent and finishes, or plays the URI in a
 * VideoView with media controls. Before playing, a registered scheme is mapped through the UI
 * settings' resolvers.
 */
package com.garmerex.storm.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.util.lib.resolver.Resolver;

/**
 * Plays the video at {@link StormActivity#EXTRA_URI}; a YouTube link is handed to the app that
 * shows YouTube.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String src = getIntent().getStringExtra(StormActivity.EXTRA_URI);
        if (src == null) {
            finish();
            return;
        }
        Uri uri = Uri.parse(src);
        if (UiSettings.getInstance().getLinkHandler().isYoutubeVideo(uri)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
                // nothing shows YouTube here
            }
            // Finishes whether or not another app took the link, so the activity never stays open
            // with nothing to show.
            finish();
            return;
        }
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        Resolver resolver = UiSettings.getInstance().getUriResolvers().get(uri.getScheme());
        // A scheme with no registered resolver, such as http, is played as given.
        video.setVideoURI(resolver != null ? resolver.resolveUri(uri) : uri);
        video.start();
    }
}
