/*
 * Loads the shared bundle before each test. The first test checks the grading rules on a built
 * QuizPage. The other two run the quiz inside StormActivity: a win awards badge "1" and starts the
 * win page with its share button visible, and a check with nothing answered awards no badge and
 * starts the lose page, whose retake button reopens the quiz.
 */
package com.garmerex.storm.ui.quiz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.StormBundle;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StormQuizFragmentTest {
    /**
     * The quiz page that all three tests grade or open.
     */
    private static final String QUIZ = "cache://pages/quiz_hurricane.json";
    private Context context;

    @Before
    public void loadBundle() {
        context = RuntimeEnvironment.getApplication();
        StormBundle.load(context);
    }

    /**
     * An AppCompat theme is set on the activity before setup() runs its lifecycle, because
     * AppCompat activities need one.
     */
    private StormActivity open(Intent intent) {
        ActivityController<StormActivity> controller = Robolectric.buildActivity(StormActivity.class, intent);
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    @Test
    public void questionsAreMarkedRightOnlyWithTheAnswerPicked() {
        QuizPage quiz = (QuizPage) UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(QUIZ));
        List<?> questions = quiz.getQuestions();
        TextQuizItem text = (TextQuizItem) questions.get(0);
        text.toggle(0);
        text.toggle(1); // limit 1: picking another drops the first
        ((TextQuizItem) questions.get(1)).toggle(0);
        ((SliderQuizItem) questions.get(2)).setValue(3);
        AreaQuizItem area = (AreaQuizItem) questions.get(3);
        // The area question is graded by hit test: (0.5, 0.75) counts as a hit, and (0.5, 0.25),
        // checked below, does not.
        area.setCorrect(area.contains(0.5f, 0.75f));
        // Winning needs every question right: answer 1 on the first text question, answer 0 on the
        // second, slider 3 and an area hit.
        assertTrue(quiz.isWin());

        assertFalse(area.contains(0.5f, 0.25f));
        ((SliderQuizItem) questions.get(2)).setValue(4);
        // Slider 4 is wrong, so the quiz is lost.
        assertFalse(quiz.isWin());
        text.toggle(1); // nothing picked
        ((SliderQuizItem) questions.get(2)).setValue(3);
        // With the first question left empty, restoring slider 3 is not enough to win back the
        // quiz.
        assertFalse(quiz.isWin());
    }

    @Test
    public void aWonQuizAwardsItsBadgeAndOpensTheWinPage() {
        Intent intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(context, Uri.parse(QUIZ));
        StormActivity activity = open(intent);
        // Once setup() has run, the quiz fragment sits in the standard fragment container, and the
        // test answers through its page's questions.
        StormQuizFragment fragment = (StormQuizFragment) activity.getSupportFragmentManager().findFragmentById(R.id.storm_fragment_container);
        List<?> questions = ((QuizPage) fragment.getPage()).getQuestions();
        ((TextQuizItem) questions.get(0)).toggle(1);
        ((TextQuizItem) questions.get(1)).toggle(0);
        ((SliderQuizItem) questions.get(2)).setValue(3);
        ((AreaQuizItem) questions.get(3)).setCorrect(true);
        // Confirms the badge is not achieved yet, so the assertion after the click proves the
        // click awarded it.
        assertFalse(BadgeManager.getInstance().getBadgeById("1").hasAchieved(context));

        // Clicking check grades the quiz, stores any earned badge and starts the result page.
        activity.findViewById(R.id.storm_quiz_check).performClick();

        assertTrue(BadgeManager.getInstance().getBadgeById("1").hasAchieved(context));
        // Only the quiz's own badge is awarded.
        assertFalse(BadgeManager.getInstance().isAchieved(context, "2"));
        // The shadow records the intent the click started, so the win page can be opened from that
        // intent.
        Intent win = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StormQuizFragment.QUIZ_WIN_URI, win.getStringExtra(StormActivity.EXTRA_URI));
        StormActivity winActivity = open(win);
        StormQuizWinFragment winFragment = (StormQuizWinFragment) winActivity.getSupportFragmentManager().findFragmentById(R.id.storm_fragment_container);
        assertEquals("1", winFragment.getPage().getBadgeId());
        assertEquals(android.view.View.VISIBLE, winFragment.share.getVisibility());
    }

    @Test
    public void aLostQuizAwardsNothingAndItsRetakeReopensTheQuiz() {
        StormActivity activity = open(UiSettings.getInstance().getIntentFactory().getIntentForPageUri(context, Uri.parse(QUIZ)));
        // Nothing has been answered, so the check grades the quiz as lost.
        activity.findViewById(R.id.storm_quiz_check).performClick();

        assertFalse(BadgeManager.getInstance().getBadgeById("1").hasAchieved(context));
        Intent lose = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StormQuizFragment.QUIZ_LOSE_URI, lose.getStringExtra(StormActivity.EXTRA_URI));
        StormActivity loseActivity = open(lose);
        StormQuizLoseFragment loseFragment = (StormQuizLoseFragment) loseActivity.getSupportFragmentManager().findFragmentById(R.id.storm_fragment_container);
        loseFragment.retake.performClick();
        // Retake starts an activity for the original quiz URI.
        assertEquals(QUIZ, Shadows.shadowOf(loseActivity).getNextStartedActivity().getStringExtra(StormActivity.EXTRA_URI));
    }
}
