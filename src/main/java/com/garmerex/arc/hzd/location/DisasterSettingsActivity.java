package com.garmerex.arc.hzd.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.fragment.DisasterSettingsFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;

/**
 * Activity to be used to display the disaster notification settings for a single {@link com.garmerex.alerts.model.MonitoredLocation}.
 */
public class DisasterSettingsActivity extends AppCompatActivity
{
	/**
	 * Method for when the activity is first created, setting up and configuring all the necessary views.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After rotation the fragment manager restores the fragment, which keeps the edited location.
		if(savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,
				Fragment.instantiate(this, DisasterSettingsFragment.class.getName(), getIntent().getExtras())).commit();
		}
	}

	/**
	 * Method for selecting which action bar item has been pressed.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Changes are saved before navigating up, so the parent receives the edited
				// location in the result.
				saveChanges();
				return NavigationHelper.handleUpPress(this);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Method for when the back button is clicked.
	 * Saves any changes then finishes the activity.
	 */
	@Override public void onBackPressed()
	{
		saveChanges();
		super.onBackPressed();
	}

	/**
	 * Collects values from all of the different disasters.
	 * Finalises the changes and ensures the intent data is supplied to the parent activity for saving.
	 * Sets up and saves the return result with the new location intent.
	 */
	void saveChanges()
	{
		// Settings must be generated before reading the location, or the result carries the old
		// values.
		DisasterSettingsFragment disaster = (DisasterSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		disaster.generateSettings();

		Intent data = new Intent();
		data.putExtra("location", disaster.getLocation());
		setResult(RESULT_OK, data);
	}
}
