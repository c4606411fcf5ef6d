/*
 * Routes the quiz pages to fragments: the two fixed result URIs are checked against src first, and
 * then quiz pages by their type. It offers no activity for any page, so the activity has to come
 * from another provider.
 */
package com.garmerex.storm.ui.quiz.lib.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.lib.provider.IntentProvider;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.quiz.fragment.StormQuizFragment;
import com.garmerex.storm.ui.quiz.fragment.StormQuizLoseFragment;
import com.garmerex.storm.ui.quiz.fragment.StormQuizWinFragment;

/**
 * Quiz pages to {@link StormQuizFragment}; the win and lose pages to their fragments. Their
 * activity is the default one.
 */
public class QuizIntentProvider extends IntentProvider {
    @Override
    public FragmentIntent provideFragmentIntentForPageDescriptor(PageDescriptor pageDescriptor) {
        if (pageDescriptor == null) {
            return null;
        } else if (StormQuizFragment.QUIZ_WIN_URI.equals(pageDescriptor.getSrc())) {
            // No arguments are added here, so the result fragments get their quiz URI from
            // elsewhere.
            return new FragmentIntent(StormQuizWinFragment.class);
        } else if (StormQuizFragment.QUIZ_LOSE_URI.equals(pageDescriptor.getSrc())) {
            return new FragmentIntent(StormQuizLoseFragment.class);
        } else if ("QuizPage".equals(pageDescriptor.getType())) {
            Bundle arguments = new Bundle();
            arguments.putString(StormActivity.EXTRA_URI, pageDescriptor.getSrc());
            // StormQuizFragment reads this EXTRA_URI argument back in onClick and forwards it to
            // the result page.
            return new FragmentIntent(StormQuizFragment.class, null, arguments);
        }
        return null;
    }

    @Override
    public Intent provideIntentForPageDescriptor(Context context, PageDescriptor pageDescriptor) {
        // Null for every descriptor, which leaves the activity to the next provider.
        return null;
    }
}
