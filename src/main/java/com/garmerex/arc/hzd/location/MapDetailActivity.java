package com.garmerex.arc.hzd.location;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.fragment.MapDetailFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;

/**
 * Hosts MapDetailFragment with the intent's extras ("extra": a place, alert, shelter or shape) as
 * its arguments. The fragment keeps no state of its own, so it is made afresh on every creation.
 */
public class MapDetailActivity extends AppCompatActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,
			Fragment.instantiate(this, MapDetailFragment.class.getName(), getIntent().getExtras())).commit();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
