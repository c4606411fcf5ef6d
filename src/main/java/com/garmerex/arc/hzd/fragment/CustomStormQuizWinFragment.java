/*
 * The quiz-win screen titles the app bar with the won badge's title, sets the localised win
 * heading and counts wins in default SharedPreferences under "rate_app". On the third count it
 * offers a rating dialog unless the user has already declined it. Share taps are logged to
 * analytics before the base click handling runs.
 */
package com.garmerex.arc.hzd.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.quiz.fragment.StormQuizWinFragment;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

public class CustomStormQuizWinFragment extends StormQuizWinFragment {

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set the appbar title to the title of the badge which was won

    BadgeProperty badge = BadgeManager.getInstance().getBadgeById(page.getBadgeId());

    if (badge != null && badge.getTitle() != null) {
      getActivity().setTitle(UiSettings.getInstance().getTextProcessor().process(
          badge.getTitle()
      ));
    }

    winTitle.setText(LocalisationHelper.localise("_QUIZ_WIN_TITLE"));

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // The counter is incremented and saved each time this runs. Starting from 0, the third run
    // stores 3 and triggers the prompt; every later count skips it because the check is for
    // equality.
    int rateApp = sp.getInt("rate_app", 0);
    ++rateApp;
    sp.edit().putInt("rate_app", rateApp).apply();

    if (rateApp == 3) {
      showRateThisApp();
    }
  }

  private void showRateThisApp() {

    final Context mContext = getActivity();
    boolean dontAskAgain = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("remind_rate_app", false);

    // The dismiss button sets this to true, so one dismissal suppresses the prompt permanently.
    if (dontAskAgain) return;

    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(LocalisationHelper.localise("_RATE_DIALOG_TITLE"));
    // Not cancellable, so the dialog closes only through one of its two buttons.
    builder.setCancelable(false);
    builder.setMessage(LocalisationHelper.localise("_RATE_DIALOG_MESSAGE"));
    builder.setPositiveButton(LocalisationHelper.localise("_RATE_DIALOG_ACTION"), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // The store link needs this app's package name; without an application context the
            // dialog just closes.
            final String appPackageName = mContext.getApplicationContext() != null ? mContext.getApplicationContext().getPackageName() : null;
            if (null != appPackageName) {
                AppConfiguration.createOpeningLinkInBrowserToast(mContext);

                // Launch Android market and open the app url on it
                final Intent intentOpenMarket = new Intent(Intent.ACTION_VIEW);
                // The market scheme URI opens the store listing for this package, after a toast
                // about opening a link is shown.
                intentOpenMarket.setData(Uri.parse("market://details?id=" + appPackageName));
                mContext.startActivity(intentOpenMarket);
            }
            dialog.dismiss();
        }
    });
    builder.setNegativeButton(LocalisationHelper.localise("_RATE_DIALOG_DISMISS"), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putBoolean("remind_rate_app", true).apply();
            dialog.dismiss();
        }
    });
    builder.show();
  }

  @Override
  public void onClick(View v) {
    if(v == share) {
      String title = UiSettings.getInstance().getTextProcessor().process(getPage().getTitle());
      AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Quiz", String.format("Share %s", title));
    }
    super.onClick(v);
  }
}
