package com.garmerex.arc.hzd.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.feed.fragment.AlertDetailsFragment;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.helper.NavigationHelper;

/**
 * Hosts {@link AlertDetailsFragment}; the intent's extras ("alert", "should_find_affected_location",
 * "notification_extra") become its arguments. The fragment sets its own toolbar.
 */
public class AlertDetailsActivity extends AppCompatActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);

		// Only on first creation, because a recreated activity gets the fragment back from the
		// fragment manager.
		if (savedInstanceState == null)
		{
			// A copy of the extras, or an empty bundle when there are none, so the fragment always
			// has arguments.
			Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,
				Fragment.instantiate(this, AlertDetailsFragment.class.getName(), arguments)).commit();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Opened from a notification, the task holds only this screen: up goes to the app's start.
			if (getIntent().getBooleanExtra(Constants.EXTRA_INFO, false))
			{
				// This is null when the package has no launch activity. The screen then only
				// finishes.
				Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
				if (start != null) startActivity(start);
				finish();
				return true;
			}
			return NavigationHelper.handleUpPress(this);
		}
		return super.onOptionsItemSelected(item);
	}
}
