/*
 * Hosts the notifications fragment for one location in the plain fragment holder, passing the
 * launch intent's extras as its arguments, and routes the action bar's home button through
 * NavigationHelper.
 */
package com.garmerex.arc.hzd.location;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.fragment.MonitoredLocationNotificationsFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;

public class MonitoredLocationNotificationsActivity extends AppCompatActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_holder);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Zero elevation removes the action bar's shadow.
		getSupportActionBar().setElevation(0);

		// After rotation the fragment manager restores the fragment, which keeps the edited location.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,
				Fragment.instantiate(this, MonitoredLocationNotificationsFragment.class.getName(), getIntent().getExtras())).commit();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Other menu items fall through to the default handling.
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
