package com.garmerex.arc.lib.manager;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.garmerex.arc.hzd.BuildConfig;

public class SettingsManager {

	// Preferences names //////////////////////////////////////////////////////////////////////////

	/**
	 * Preference for whether the people overlay check box in settings is selected
	 */
	private static final String PREF_PEOPLE_ON = "pref_people_on";

	/**
	 * Preference for whether the shelters overlay is enabled.
	 */
	private static final String PREF_SHELTERS_ON = "pref_shelters_on";

	/**
	 * Preference for the push token
	 */
	private static final String PREF_PUSH_TOKEN = "push_id";

	/**
	 * Preference for which overlay is currently selected
	 */
	private static final String PREF_SELECTED_OVERLAY = "pref_selected_overlay";

	/**
	 * Preference for the version code for which the user has viewed the What's New screen
	 */
	private static final String PREF_WHATS_NEW_VERSION_CODE = "pref_whats_new_version_code";


	/**
	 * This also switches shelters on, so enabling people always shows shelters too.
	 */
	public void enablePeopleMapOverlay(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREF_PEOPLE_ON, true)
				.putBoolean(PREF_SHELTERS_ON, true)
				.apply();
	}

	public boolean getPeopleMapOverlayEnabled(Context context)
	{
		// People default to off when the preference has never been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PEOPLE_ON, false);
	}

	public boolean getSheltersMapOverlayEnabled(Context context) {
		// Unlike people, shelters default to on when unset.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SHELTERS_ON, true);
	}

	public String getPushToken(Context context)
	{
		// Returns an empty string, not null, when no token has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PUSH_TOKEN, "");
	}

	public int getSelectedMapOverlayIndex(Context context)
	{
		// This is a position, not an identifier. It defaults to 0, the first entry of whatever
		// list it is applied to.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_SELECTED_OVERLAY, 0);
	}

	public int getWhatsNewVersionCode(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				PREF_WHATS_NEW_VERSION_CODE, 0);
	}

	public void setMapOverlaySettings(Context context, boolean peopleOn, boolean sheltersOn,
									  int selectedOverlayIndex)
	{
		// All three values are written in one edit. apply() saves asynchronously, so the in-memory
		// values are visible at once even though the disk write happens later.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREF_PEOPLE_ON, peopleOn)
				.putBoolean(PREF_SHELTERS_ON, sheltersOn)
				.putInt(PREF_SELECTED_OVERLAY, selectedOverlayIndex)
				.apply();
	}

	public void setPushToken(Context context, String pushToken)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_PUSH_TOKEN, pushToken)
				.apply();
	}

	public void setWhatsNewViewed(Context context)
	{
		// stores the app's version code as the last viewed What's New version
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(PREF_WHATS_NEW_VERSION_CODE, BuildConfig.VERSION_CODE)
				.apply();
	}


}
