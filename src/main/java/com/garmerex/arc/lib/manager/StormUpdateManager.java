package com.garmerex.arc.lib.manager;

import android.app.Activity;
import android.content.Context;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.developer.lib.helper.DeveloperHelper;

public class StormUpdateManager
{
	/**
	 * Checks for updates to the local content and runs any pending content migration. In
	 * developer mode without a valid developer token, the developer login is shown first.
	 *
	 * @param activity The application activity
	 */
	@Deprecated
	public void performContentChecks(final Activity activity)
	{
		// Check if in developer mode
		if (DeveloperHelper.isInDeveloperMode(activity) && !DeveloperHelper.isDeveloperTokenValid(activity))
		{
			// Launch developer login
			DeveloperHelper.login(activity,
					new DeveloperHelper.SimpleCallback()
					{
						// Re-entering performContentChecks after login re-runs the token check
						// before content is checked.
						@Override
						public void callback(Context context)
						{
							// Ensure activity is not finishing
							if (context != null && !((Activity) context).isFinishing())
							{
								// Restart with user token
								performContentChecks(activity);
							}
						}
					}
			);
		}
		else
		{
			// The update check runs before migration, and both run on every call outside the login
			// path.
			ContentSettings.getInstance().getUpdateManager().checkForUpdatesToLocalContent();
			if (ContentSettings.getInstance().getMigrationManager().migrate())
			{
				// The listener is notified only when migrate() reports that a migration happened.
				ContentSettings.getInstance().getUpdateListener().onUpdateDownloaded();
			}
		}
	}
}
