/*
 * Shows the settings screen under a localised title with an up arrow. On first creation it puts a
 * SettingsFragment into the holder, using a copy of the launching intent's extras as its
 * arguments.
 */
package com.garmerex.arc.hzd;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.fragment.SettingsFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Hosts {@link SettingsFragment}; the intent's extras (e.g. {@code language_switch}) become its
 * arguments.
 */
public class SettingsActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);

		setTitle(LocalisationHelper.localise("_SETTINGS_TITLE"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only on first creation. After recreation the fragment manager restores the fragment
		// itself, and replacing it would throw away its restored state.
		if (savedInstanceState == null)
		{
			Fragment fragment = new SettingsFragment();
			// Copies the extras, or makes an empty bundle when there are none, so the fragment's
			// arguments are never null.
			fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			return NavigationHelper.handleUpPress(this);
		}

		return super.onOptionsItemSelected(item);
	}
}
