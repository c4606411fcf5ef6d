/*
 * Wraps the list view of StormFragment in a vertical layout and adds a check button below it. A
 * click marks the page as a quiz: a win stores the badge through BadgeManager, and then each quiz
 * event hook is told the result. Next it resolves the fixed win or lose URI through the intent
 * factory, adds the quiz's own URI as an extra so the result page can rebuild the quiz, and closes
 * this activity.
 */
package com.garmerex.storm.ui.quiz.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.QuizSettings;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.quiz.lib.QuizEventHook;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;

/**
 * Shows a quiz's questions and a button that marks them: a win awards the quiz's badge; then the
 * win or lose page opens, told the quiz's URI.
 */
public class StormQuizFragment extends StormFragment implements View.OnClickListener {
    /**
     * QuizIntentProvider matches a descriptor's src against these two URIs to pick the result
     * fragments.
     */
    public static final String QUIZ_WIN_URI = "storm://pages/quiz_win";
    public static final String QUIZ_LOSE_URI = "storm://pages/quiz_lose";
    /**
     * Result fragments read this key to get the URI of the quiz that was marked.
     */
    public static final String EXTRA_QUIZ_URI = "stormui.quiz";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the list fill all the space the button does not take.
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button check = new Button(inflater.getContext());
        check.setId(R.id.storm_quiz_check);
        check.setText(R.string.storm_quiz_check);
        check.setOnClickListener(this);
        layout.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onClick(View view) {
        // The page field comes from StormFragment. For any page that is not a QuizPage, the click
        // does nothing.
        if (!(page instanceof QuizPage)) {
            return;
        }
        QuizPage quiz = (QuizPage) page;
        // isWin is false for a quiz with no questions, so an empty quiz always loses.
        boolean won = quiz.isWin();
        if (won) {
            // The badge is stored before the hooks run, so a hook can already see it as achieved.
            BadgeManager.getInstance().achieveBadgeWithId(requireContext(), quiz.getBadgeId());
        }
        // Without quiz settings the hooks are skipped, but navigation still goes ahead.
        if (QuizSettings.getInstance() != null) {
            for (QuizEventHook hook : QuizSettings.getInstance().getEventHooks()) {
                hook.onQuizCompleted(requireContext(), quiz, won);
            }
        }
        Intent intent = UiSettings.getInstance().getIntentFactory()
                .getIntentForPageUri(requireContext(), Uri.parse(won ? QUIZ_WIN_URI : QUIZ_LOSE_URI));
        if (intent != null) {
            // The quiz URI comes from this fragment's arguments, which requireArguments demands be
            // set.
            intent.putExtra(EXTRA_QUIZ_URI, requireArguments().getString(StormActivity.EXTRA_URI));
            startActivity(intent);
        }
        // The quiz activity closes even when no result page resolved.
        requireActivity().finish();
    }
}
