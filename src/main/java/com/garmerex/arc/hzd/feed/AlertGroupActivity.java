/*
 * Lists the alerts of one alert group passed in the intent. Its rows open alert details, the
 * ImSafeActivity screen or alert help through the adapter's listener callbacks. While the screen
 * exists it is registered on the event bus, so each deleted alert makes the adapter rebuild the
 * group. Every change given to the adapter is followed by commitUpdates.
 */
package com.garmerex.arc.hzd.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.adapter.AlertGroupAdapter;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.toolkit.ImSafeActivity;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.event.AlertDeletedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.model.AlertGroup;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.squareup.otto.Subscribe;

/**
 * The active and issued alerts of one {@link AlertGroup} (extra {@link Constants#EXTRA_KEY_ALERT_GROUP}),
 * opened from a group row of the hub.
 */
public class AlertGroupActivity extends AppCompatActivity implements AlertGroupAdapter.Listener
{
	private final AlertGroupAdapter adapter = new AlertGroupAdapter();

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AlertGroup group = (AlertGroup) getIntent().getSerializableExtra(Constants.EXTRA_KEY_ALERT_GROUP);
		// Without a group there is nothing to show, so the screen closes before any layout is set.
		if (group == null)
		{
			finish();
			return;
		}

		setContentView(R.layout.alerts_view);
		setTitle(LocalisationHelper.localise("_FEED_NAVIGATION_TITLE"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		RecyclerView list = findViewById(R.id.recycler_view);
		list.setLayoutManager(new LinearLayoutManager(this));
		// The listener and group go in before commitUpdates, and the adapter is attached to the
		// list only after its content is set.
		adapter.setListener(this);
		adapter.setGroup(this, group);
		adapter.commitUpdates();
		list.setAdapter(adapter);

		// Registration comes last in onCreate, once the list and adapter are in place. It is
		// paired with the unregister call in onDestroy.
		BusHelper.getInstance().register(this);
	}

	@Override protected void onDestroy()
	{
		BusHelper.getInstance().unregister(this);
		super.onDestroy();
	}

	@Subscribe public void onAlertDeleted(AlertDeletedEvent event)
	{
		// Every deletion event arrives here, not only those for this group's alerts, so the group
		// is refreshed each time and the change is then committed.
		adapter.refreshGroup(this);
		adapter.commitUpdates();
	}

	@Override public void onAlertClicked(View v, Alert alert)
	{
		startActivity(new Intent(this, AlertDetailsActivity.class).putExtra(Constants.EXTRA_ALERT, alert));
	}

	@Override public void onImSafeClicked()
	{
		startActivity(new Intent(this, ImSafeActivity.class));
	}

	@Override public void onAlertHelpClicked()
	{
		AlertUtils.launchAlertHelp(this);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
