package com.garmerex.arc.hzd;

import android.content.Intent;

/**
 * Opens the content page a general push names (extra {@code stormui.uri}). It is started in a
 * task of its own, so leaving it opens the app rather than an empty task.
 */
public class StreamedContentActivity extends CustomStormActivity
{
	@Override
	public void finish()
	{
		// When this is the only screen in its task, the app's launch screen is started first, so
		// leaving lands in the app.
		if (isTaskRoot())
		{
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null)
			{
				startActivity(launch);
			}
		}

		super.finish();
	}
}
