/*
 * Shows the alert help page from the fragment intent that AlertUtils supplies. The screen closes
 * when there is no page and takes the page's title when it has one. On first creation it
 * instantiates the named fragment class with the page's arguments.
 */
package com.garmerex.arc.hzd.feed;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.storm.ui.data.FragmentIntent;

/**
 * Shows the content page "alert_help_android" (the fragment the intent factory gives for it).
 */
public class AlertHelpActivity extends AppCompatActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentIntent help = AlertUtils.getAlertHelpFragmentIntent();
		// With no help page the screen closes rather than show an empty holder.
		if (help == null)
		{
			finish();
			return;
		}
		if (help.getTitle() != null)
		{
			setTitle(help.getTitle());
		}
		// Skipped on recreation, where the fragment manager restores the fragment. The title
		// lookup above still runs each time, so the title comes back too.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,
				Fragment.instantiate(this, help.getFragment().getName(), help.getArguments())).commit();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
