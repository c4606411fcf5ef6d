package com.garmerex.arc.hzd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.signup.TutorialActivity;
import com.garmerex.arc.hzd.signup.fragment.SignupStartFragment;
import com.garmerex.arc.hzd.signup.fragment.SignupUpgradeFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;

/**
 * The launcher: runs the content checks and loads the user (from disk, else created on the alerts
 * server), then sends a user who has not finished sign-up into it (the upgrade page when places
 * were kept from an earlier version) and everyone else to the main screen.
 */
public class BootActivity extends AppCompatActivity implements UserManager.RetrieveUserHandler
{
	/** Default-preference flag written when sign-up ends (CriticalAlertNoticeActivity). */
	public static final String PREF_SIGNUP_COMPLETE = "signup_complete";

	public static boolean isSignupComplete(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SIGNUP_COMPLETE, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Content checks run on every launch, before the user is loaded.
		AppConfiguration.getInstance().getStormUpdateManager().performContentChecks(this);

		setContentView(R.layout.fragment_holder);

		// Skipped on recreation, so a rotation does not start a second load.
		if (savedInstanceState == null)
		{
			// The stored user, or a new one created on the alerts server; the route follows.
			AppConfiguration.getInstance().getUserManager().load(this);
		}
	}

	@Override
	public void onUserRetrievalFinished(boolean failed, UserManager.RegistrationType registrationType)
	{
		// A failed load leads to sign-up, even when sign-up was completed before.
		if (!failed && isSignupComplete(this))
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}

		// Reached after a failed load too, so getUser() is expected to be non-null here.
		MonitoredLocation[] locations = AppConfiguration.getInstance().getUserManager().getUser().getLocations();
		Fragment fragment;

		// Kept places lead to the upgrade page, marked as of age. Otherwise sign-up starts from
		// the beginning.
		if (locations != null && locations.length > 0)
		{
			Bundle args = new Bundle();
			args.putBoolean(TutorialActivity.EXTRA_IS_OF_AGE, true);
			fragment = new SignupUpgradeFragment();
			fragment.setArguments(args);
		}
		else
		{
			fragment = new SignupStartFragment();
		}

		// Allows state loss because the callback may arrive after the activity has saved its
		// state.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commitAllowingStateLoss();
	}

	@Override
	public void onUserRetrievalStart()
	{
	}

	@Override
	public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location)
	{
	}
}
