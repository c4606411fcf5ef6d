package com.garmerex.arc.hzd.location;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.fragment.MonitoredLocationDetailsFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;

/**
 * Hosts MonitoredLocationDetailsFragment with the intent's extras ("location") as its arguments.
 * The fragment sets its own toolbar, and sets the "location" result that finishing the screen hands back.
 */
public class MonitoredLocationDetailsActivity extends AppCompatActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);

		if(savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder,
				Fragment.instantiate(this, MonitoredLocationDetailsFragment.class.getName(), getIntent().getExtras())).commit();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
