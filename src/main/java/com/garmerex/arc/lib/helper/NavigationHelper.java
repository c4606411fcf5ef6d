package com.garmerex.arc.lib.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NavUtils;

public class NavigationHelper {

	/**
	 * Goes up to the manifest's parent activity where one is declared, else closes the screen
	 * like back does. Always handles the press.
	 */
	public static boolean handleUpPress(Activity activity) {
		Intent up = NavUtils.getParentActivityIntent(activity);
		if (up != null) {
			// CLEAR_TOP returns to the parent already on the back stack instead of stacking a new
			// copy.
			NavUtils.navigateUpTo(activity, up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			activity.finish();
		}
		return true;
	}
}
