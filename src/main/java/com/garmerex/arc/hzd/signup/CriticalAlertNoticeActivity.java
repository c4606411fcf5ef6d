/*
 * Shows the notice with an underlined, localised skip label and records in its own preferences
 * that the notice has been seen, with the critical notifications flag set to false. Both buttons
 * call finishSignup, which marks sign-up complete in the default preferences. It then starts the
 * main screen in a new, cleared task, with the notification settings stacked above it when a
 * second intent is given.
 */
package com.garmerex.arc.hzd.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garmerex.arc.hzd.BootActivity;
import com.garmerex.arc.hzd.MainActivity;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Last sign-up step: the critical-alerts notice. Either button ends sign-up and opens the main
 * screen; "open" also opens the app's notification settings on top of it.
 */
@Views.Injectable
public class CriticalAlertNoticeActivity extends AppCompatActivity
{
	@Views.InjectView(R.id.skip_button) private TextView skipButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.critical_alerts_notice);
		Views.inject(this);
		LocalisationHelper.localise(this);

		SpannableString skipText = new SpannableString(LocalisationHelper.localise("_STARTUP_BUTTON_SKIP"));
		// Underlines the whole label, from 0 to its length.
		skipText.setSpan(new UnderlineSpan(), 0, skipText.length(), 0);
		skipButton.setText(skipText);

		// Seen here, so the main screen does not show the same notice again.
		getSharedPreferences(Constants.CRITICAL_ALERT_SHARED_PREF, Context.MODE_PRIVATE).edit()
				.putBoolean(Constants.CRITICAL_ALERT_NOTICE_SEEN, true)
				.putBoolean(Constants.CRITICAL_ALERT_NOTIFICATIONS, false)
				.apply();
	}

	@Views.OnClick(R.id.skip_button)
	public void onSkipButtonClick(View view)
	{
		finishSignup(null);
	}

	@Views.OnClick(R.id.open_button)
	public void onOpenButtonClick(View view)
	{
		Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		settings.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
		finishSignup(settings);
	}

	private void finishSignup(Intent then)
	{
		// apply updates the in-memory preferences at once, so MainActivity reading the flag after
		// this sees it as complete.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(BootActivity.PREF_SIGNUP_COMPLETE, true).apply();

		Intent main = new Intent(this, MainActivity.class);
		// Clearing the task removes the sign-up screens, so back from the main screen does not
		// return to them.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (then == null)
		{
			startActivity(main);
		}
		else
		{
			// startActivities stacks the intents in order, with main at the bottom and settings on
			// top, so leaving the settings lands on the main screen.
			startActivities(new Intent[] {main, then});
		}
		finish();
	}
}
