package com.garmerex.storm.ui.quiz.lib;

import android.content.Context;

import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;

/**
 * An event hook that is also told when a quiz is marked (after a win has awarded its badge).
 */
public interface QuizEventHook extends EventHook {
    /**
     * The default does nothing, so existing hooks need not implement it. won is the quiz's isWin()
     * at the time it was marked.
     */
    default void onQuizCompleted(Context context, QuizPage quiz, boolean won) {
    }
}
