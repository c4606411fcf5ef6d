/*
 * Tests the quiz flow from the quizzes page: a badge opens its quiz, checking it opens a lose or
 * win page, and a win changes the badge and its click target. open builds CustomStormActivity from
 * a started intent, drains the main looper and forces a layout so rows can be clicked and
 * measured. check presses the check button, requires the quiz to finish and opens the page it
 * started. Repeat wins are replayed through the win page's own intent to reach the rating dialog.
 */
package com.garmerex.arc.hzd.fragment;

import static com.garmerex.arc.hzd.fragment.CustomStormFragmentTest.openPage;
import static com.garmerex.arc.hzd.fragment.CustomStormFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.arc.hzd.CustomStormActivity;
import com.garmerex.arc.hzd.QuizShareActivity;
import com.garmerex.arc.hzd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomStormQuizWinFragmentTest {

	private static Activity open(Intent intent) {
		assertEquals(CustomStormActivity.class.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(CustomStormActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The row lookup is used only for its measure and layout, so the found row is discarded.
		// Pages without a recycler skip it.
		if (activity.findViewById(R.id.storm_recycler) != null) row(activity, "");
		return activity;
	}

	/**
	 * Returns the result page, lose or win, that the finished quiz started.
	 */
	private static Activity check(Activity quiz) {
		quiz.findViewById(R.id.storm_quiz_check).performClick();
		assertTrue(quiz.isFinishing());
		return open(shadowOf(quiz).getNextStartedActivity());
	}

	@Test
	public void answeredQuizAwardsItsBadgeAndAMissedOneIsRetaken() {
		Activity quizzes = openPage("cache://pages/quizzes.json");
		View badge = row(quizzes, "Hurricane ready");
		// A badge not yet won shows at 0.4 alpha, and after the win it shows at 1. A delta of 0
		// demands an exact float match.
		assertEquals(0.4f, badge.findViewById(R.id.storm_image).getAlpha(), 0);
		badge.performClick();
		Intent quizIntent = shadowOf(quizzes).getNextStartedActivity();

		// Nothing answered: the lose page, whose button takes the quiz again
		Activity lose = check(open(quizIntent));
		assertEquals("Hurricane ready", lose.getTitle().toString());
		Button retake = lose.findViewById(R.id.storm_quiz_action);
		assertEquals("Try again", retake.getText().toString());
		retake.performClick();

		// Each kind of question answered right: the win page, and the badge is kept
		Activity quiz = open(shadowOf(lose).getNextStartedActivity());
		clickText(quiz, "As soon as officials tell you to");
		clickText(quiz, "Hurricane");
		((SeekBar) quiz.findViewById(R.id.storm_slider)).setProgress(3);
		View area = row(quiz, "Tap the area most at risk from storm surge.").findViewById(R.id.storm_image);
		long now = SystemClock.uptimeMillis();
		// One ACTION_UP at the image's horizontal centre and three quarters of its height. On a
		// 400 by 300 image the touch lands at 200, 225. The size is known only because row laid
		// the list out.
		area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, area.getWidth() / 2f, area.getHeight() * 0.75f, 0));
		Activity win = check(quiz);
		assertEquals("Congratulations!", ((TextView) win.findViewById(R.id.storm_title)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog());

		// The quizzes page is opened again so the badge's state is read after the win.
		quizzes = openPage("cache://pages/quizzes.json");
		badge = row(quizzes, "Hurricane ready");
		assertEquals(1f, badge.findViewById(R.id.storm_image).getAlpha(), 0);
		badge.performClick();
		Intent share = shadowOf(quizzes).getNextStartedActivity();
		assertEquals(QuizShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1", share.getStringExtra("badge_id"));

		// The third win asks for a rating
		open(win.getIntent());
		// The first replay makes a second win, and here no dialog has been shown yet, or the
		// latest one is not showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		open(win.getIntent());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Clicks the first touchable TextView in the recycler whose whole text matches. If none
	 * matches, it fails with an AssertionError naming the text. Only views in rows that are
	 * already bound are searched.
	 */
	private static void clickText(Activity activity, String text) {
		for (View v : activity.findViewById(R.id.storm_recycler).getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}
}
