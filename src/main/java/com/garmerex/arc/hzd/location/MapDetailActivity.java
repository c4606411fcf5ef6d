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
 * its arguments. After recreation the restored fragment keeps its payload in its saved state.
 */
public class MapDetailActivity extends AppCompatActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if(savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder,
				Fragment.instantiate(this, MapDetailFragment.class.getName(), getIntent().getExtras())).commit();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
