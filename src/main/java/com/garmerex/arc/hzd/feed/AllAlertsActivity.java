/*
 * Shows the full alert feed in an AllAlertFeedFragment under a localised title. The fragment is
 * added only on first creation, because after recreation the fragment manager restores it.
 */
package com.garmerex.arc.hzd.feed;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.feed.fragment.AllAlertFeedFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * The alert history: hosts {@link AllAlertFeedFragment}, opened from the hub's menu.
 */
public class AllAlertsActivity extends AppCompatActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		setTitle(LocalisationHelper.localise("_FEED_ALL_ALERTS_TITLE"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new AllAlertFeedFragment()).commit();
		}
	}

	/**
	 * Up goes through NavigationHelper, and every other item falls to the default handling.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
