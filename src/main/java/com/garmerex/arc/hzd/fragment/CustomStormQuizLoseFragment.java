/*
 * The quiz-lose screen titles the app bar with the quiz badge's title, run through the Storm text
 * processor. It relabels the retry button and the home menu item with localised strings and logs
 * an analytics event when retry is tapped.
 */
package com.garmerex.arc.hzd.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.quiz.fragment.StormQuizLoseFragment;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

public class CustomStormQuizLoseFragment extends StormQuizLoseFragment {
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set the appbar title to the title of the quiz's badge

    BadgeProperty badge = BadgeManager.getInstance().getBadgeById(page.getBadgeId());

    // With no badge, or a badge without a title, the title set by the base fragment stays.
    if (badge != null && badge.getTitle() != null) {
      getActivity().setTitle(UiSettings.getInstance().getTextProcessor().process(
          badge.getTitle()
      ));
    }

    retake.setText(LocalisationHelper.localise("_QUIZ_BUTTON_AGAIN"));
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    MenuItem menuItem = menu.findItem(R.id.menu_home);
    menuItem.setTitle(LocalisationHelper.localise("_QUIZ_BUTTON_FINISH"));
  }

  @Override
  public void onClick(View v) {
    // The base handler runs first; the event then records the page name, for example "Try again -
    // " followed by the page's name.
    super.onClick(v);

    if(v == retake) {
      AppConfiguration.getInstance().getAnalyticsManager()
          .sendEvent("Quiz", String.format("Try again - %s", getPage().getName()));
    }
  }
}
