/*
 * Makes the shared result page a won-quiz page by setting the win title, a share label and the
 * quiz's win message. A share click sends the badge's share message to an app the user picks.
 */
package com.garmerex.storm.ui.quiz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;

/**
 * A won quiz: its badge, the win message and a button sharing the badge.
 */
public class StormQuizWinFragment extends StormQuizResultFragment {
    protected android.widget.TextView winTitle;
    protected View share;

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These fields point to the same views as resultTitle and action.
        winTitle = resultTitle;
        share = action;
        winTitle.setText(R.string.storm_quiz_win);
        action.setText(R.string.storm_quiz_share);
        // Share is hidden when no badge was found, since there would be nothing to share.
        share.setVisibility(badge == null ? View.GONE : View.VISIBLE);
        if (page != null) {
            message.populate(page.getWinMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // The badge check also guards clicks on a button that is hidden anyway.
        if (view == share && badge != null) {
            // The text processor picks the message for the device language, then English, then the
            // first value; it returns null if the badge has no share message.
            String text = UiSettings.getInstance().getTextProcessor().process(badge.getShareMessage());
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            // The chooser has no title and lets the user pick the app that receives the text.
            startActivity(Intent.createChooser(intent, null));
        }
    }
}
