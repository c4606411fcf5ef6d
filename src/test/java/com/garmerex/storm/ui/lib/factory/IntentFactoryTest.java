package com.garmerex.storm.ui.lib.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.StormBundle;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.activity.StormWebActivity;
import com.garmerex.storm.ui.activity.VideoPlayerActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.fragment.StormTabbedFragment;
import com.garmerex.storm.ui.quiz.fragment.StormQuizFragment;
import com.garmerex.storm.ui.quiz.fragment.StormQuizWinFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentFactoryTest {
    private Context context;
    private IntentFactory factory;

    @Before
    public void loadBundle() {
        context = RuntimeEnvironment.getApplication();
        UiSettings settings = StormBundle.load(context);
        factory = settings.getIntentFactory();
    }

    /**
     * Returns the fragment class, or null when no FragmentIntent is produced, so unrouted URIs can
     * be checked with assertNull.
     */
    private Class<?> fragmentFor(String uri) {
        FragmentIntent intent = factory.getFragmentIntentForPageUri(Uri.parse(uri));
        return intent == null ? null : intent.getFragment();
    }

    @Test
    public void pagesRouteToTheFragmentOfTheirType() {
        assertEquals(StormFragment.class, fragmentFor("cache://pages/1040284.json"));
        assertEquals(StormTabbedFragment.class, fragmentFor("cache://pages/tabs.json"));
        assertEquals(StormQuizFragment.class, fragmentFor("cache://pages/quiz_hurricane.json"));
        // The win page is addressed by the QUIZ_WIN_URI constant, not by a page file path.
        assertEquals(StormQuizWinFragment.class, fragmentFor(StormQuizFragment.QUIZ_WIN_URI));
        assertNull(fragmentFor("app://native/pages/hub"));
        FragmentIntent page = factory.getFragmentIntentForPageDescriptor(UiSettings.getInstance().getApp().findPageDescriptor("whats_new"));
        assertEquals("cache://pages/whats_new.json", page.getArguments().getString(StormActivity.EXTRA_URI));
    }

    @Test
    public void pagesRouteToTheActivityOfTheirKindWithTheirUri() {
        Intent page = factory.getIntentForPageUri(context, Uri.parse("cache://pages/no_shelters.json"));
        // A JSON page opens StormActivity with the URI in EXTRA_URI.
        assertEquals(StormActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("cache://pages/no_shelters.json", page.getStringExtra(StormActivity.EXTRA_URI));
        Intent web = factory.getIntentForPageUri(context, Uri.parse("cache://content/help.html"));
        assertEquals(StormWebActivity.class.getName(), web.getComponent().getClassName());
        // An HTML file opens StormWebActivity, and its URI goes in EXTRA_FILE_NAME instead of
        // EXTRA_URI.
        assertEquals("cache://content/help.html", web.getStringExtra(StormWebActivity.EXTRA_FILE_NAME));
        Intent video = factory.getIntentForPageUri(context, Uri.parse("https://youtu.be/abc"));
        // A youtu.be link opens VideoPlayerActivity, with the link in StormActivity.EXTRA_URI.
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://youtu.be/abc", video.getStringExtra(StormActivity.EXTRA_URI));
        // The "toolkit" descriptor produces no activity intent.
        assertNull(factory.getIntentForPageDescriptor(context, UiSettings.getInstance().getApp().findPageDescriptor("toolkit")));
    }
}
