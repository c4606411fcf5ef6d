package com.garmerex.storm.content.developer.lib.helper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

/**
 * Adds the developer-mode switch to a settings screen; it takes effect on the next start.
 */
public class PreferenceHelper {
    public static void wrapPreferences(PreferenceFragmentCompat fragment) {
        SwitchPreferenceCompat developerMode = new SwitchPreferenceCompat(fragment.requireContext());
        // The key DeveloperHelper reads, so this switch drives isInDeveloperMode.
        developerMode.setKey(DeveloperHelper.KEY_DEVELOPER_MODE);
        developerMode.setTitle("Developer mode");
        developerMode.setSummary("Test content and update diagnostics, from the next start");
        // Persisted so isInDeveloperMode finds the value on the next start.
        developerMode.setPersistent(true);
        // Appended at the end of the screen, so the fragment must already have a preference
        // screen.
        fragment.getPreferenceScreen().addPreference(developerMode);
    }
}
