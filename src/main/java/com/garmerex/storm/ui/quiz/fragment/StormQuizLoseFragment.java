/*
 * Makes the shared result page a lost-quiz page by setting the lose title, a retake label and the
 * quiz's lose message. A retake click opens the quiz again from the URI it was given, then closes
 * this screen.
 */
package com.garmerex.storm.ui.quiz.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;

/**
 * A lost quiz: the lose message and a button to take the quiz again.
 */
public class StormQuizLoseFragment extends StormQuizResultFragment {
    protected android.widget.TextView retake;

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // retake is the same button as action, so onClick can tell it apart by identity.
        retake = action;
        resultTitle.setText(R.string.storm_quiz_lose);
        retake.setText(R.string.storm_quiz_retake);
        // page is null when no quiz URI was passed; then the message view keeps its layout
        // content.
        if (page != null) {
            message.populate(page.getLoseMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // This is the quiz URI that StormQuizFragment added to the result intent.
        String quiz = getArguments() == null ? null : getArguments().getString(StormQuizFragment.EXTRA_QUIZ_URI);
        // Without a URI the click is ignored, and the screen stays open.
        if (view == retake && quiz != null) {
            Intent intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(requireContext(), Uri.parse(quiz));
            if (intent != null) {
                startActivity(intent);
            }
            // The result screen closes even when no intent resolved.
            requireActivity().finish();
        }
    }
}
