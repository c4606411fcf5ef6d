package com.garmerex.arc.lib.hook;

import android.content.Context;
import android.view.View;

import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.event.BadgeAchievedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.sharedclasses.manager.AnalyticsManager;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.quiz.lib.QuizEventHook;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;

/**
 * Sends an analytics event for every content link tapped and every quiz finished; a won quiz
 * also tells the app that a badge was achieved.
 */
public class AnalyticsHook implements QuizEventHook {
	private AnalyticsManager analytics(Context context) {
		return AppConfiguration.getInstance().getAnalyticsManager();
	}

	@Override
	public void onViewLinkedClicked(View view, Model model, LinkProperty link) {
		if (link == null) return;
		// A class named AppLinkProperty gives the type "AppLink".
		String type = link.getClass().getSimpleName().replace("Property", "");
		analytics(view.getContext()).sendEvent("Link", type, link.getDestination());
	}

	@Override
	public void onQuizCompleted(Context context, QuizPage quiz, boolean won) {
		analytics(context).sendEvent("Quiz", won ? "Won" : "Lost", quiz.getName());
		if (won) {
			// Only a won quiz posts the badge event; a lost one is only logged.
			BusHelper.getInstance().post(new BadgeAchievedEvent());
		}
	}
}
