package com.garmerex.arc.hzd;

import android.os.Bundle;
import android.view.MenuItem;

import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.storm.ui.activity.StormActivity;

/**
 * The app's host for content pages: the Storm page activity with an up button.
 */
public class CustomStormActivity extends StormActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without an action bar, no up button is shown and nothing fails.
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up goes through the app's navigation helper rather than the default back behaviour.
		if (item.getItemId() == android.R.id.home)
		{
			return NavigationHelper.handleUpPress(this);
		}

		return super.onOptionsItemSelected(item);
	}
}
