package com.garmerex.arc.hzd.location.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.alerts.view.EventSettingsView;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.helper.NotificationChannel;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.sharedclasses.manager.AnalyticsManager;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Display the EventSettingsView for a particular {@link DisasterEvent}
 */
public class DisasterSettingsFragment extends Fragment
{
	// Passed in DisasterEvent
	private DisasterEvent event;
	// Monitored location that relates to the event
	private MonitoredLocation location;
	// View containing the EventSettingsView
	private LinearLayout settingsContainer;
	// Custom View containing the settings for this event
	private EventSettingsView settingsView;
	// Simple button, user can press to open the NotificationSettings of the phone
	private Button openNotificationSettingsButton;
	// AnalyticsManager reference
	private final AnalyticsManager analytics = AppConfiguration.getInstance().getAnalyticsManager();

	/**
	 * Request code for the system channel settings screen; onActivityResult matches on it to
	 * recheck do-not-disturb bypass.
	 */
	final private int SETTINGS_REQUEST = 1000;

	public MonitoredLocation getLocation()
	{
		return location;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.disaster_settings_view, container, false);

		settingsContainer = contentView.findViewById(R.id.settings_container);

		LocalisationHelper.localise(contentView);

		return contentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Without arguments there is no event or location to show, so the screen closes instead of
		// failing on a null.
		if(getArguments() == null)
		{
			getActivity().finish();

			return;
		}

		final Disaster disaster = (Disaster) getArguments().get("disaster");
		event = (DisasterEvent) getArguments().get("event");
		location = (MonitoredLocation) (savedInstanceState != null ? savedInstanceState : getArguments()).get("location");

		// Read from the arguments here but not used further in this method.
		final int locationIndex = getArguments().getInt("location_index");

		// Update title
		getActivity().setTitle(event.getName(MainApplication.getLocale(getActivity())));

		analytics.sendPage(getActivity().getTitle().toString());

		// Must run before the title, switch and notification button lookups below, because it
		// inflates the card they live in and sets settingsView.
		populateSettings();

		// Change array title because it is reusing from the other page
		((TextView) settingsContainer.findViewById(R.id.title)).setText(LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_FEED"));

		// Disable/Enable alerts
		((CompoundButton) settingsContainer.findViewById(R.id.enabled)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Fewer than two saved settings means this event holds the only one; turning it
				// off would leave the location with no alerts, so the switch is forced back on.
				if(!isChecked && location.getSettings().length < 2)
				{
					// Keep the last active setting switched on
					buttonView.setChecked(true);

					// Trying to disable the last active setting
					new AlertDialog.Builder(getActivity())
							.setTitle(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_TITLE"))
							.setMessage(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_MESSAGE"))
							.setPositiveButton(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_BUTTON_CANCEL"), null)
							.setNegativeButton(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_BUTTON_DELETE"), (dialog, which) ->
							{
								// The delete choice opens the location details screen with the
								// location, leaving deletion to that screen.
								Intent intent = new Intent(getActivity(), MonitoredLocationDetailsActivity.class);
								intent.putExtra("location", location);
								startActivity(intent);
							})
							.show();
				}
				else
				{
					((TextView) settingsContainer.findViewById(R.id.title)).setText(LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_FEED"));

					toggleSettings(isChecked);
				}
			}
		});

		addNotificationSettingsView();

		// Brings the toggles and button into the disabled state when the event starts switched
		// off, since the listener only reacts to later changes.
		if(!(((CompoundButton) settingsContainer.findViewById(R.id.enabled)).isChecked()))
			toggleSettings(false);

		// Syncs the sound row with the channel's current do-not-disturb bypass state.
		checkBypassDnd();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The event's view keeps no state of its own, so its choices go into the saved location.
		generateSettings();
		outState.putSerializable("location", location);
	}

	/**
	 * Enable/Disable settings according to toggled switch
	 *
	 * @param value
	 */
	private void toggleSettings(boolean value)
	{
		final float ALPHA_ENABLED = 1;
		final float ALPHA_DISABLED = 0.5F;

		settingsView.findViewById(R.id.subview_container).setAlpha(value ? ALPHA_ENABLED : ALPHA_DISABLED);

		List<CompoundButton> toggles = ViewUtils.findAllChildrenByInstance((ViewGroup) settingsView.findViewById(R.id.subview_container), CompoundButton.class);

		for(CompoundButton toggle : toggles)
		{
			// Disabling unchecks and locks every toggle under the subview container; enabling
			// checks them all on again, so earlier individual choices are not restored.
			if(!value)
			{
				toggle.setChecked(false);
				toggle.setEnabled(false);
			}
			else
			{
				toggle.setChecked(true);
				toggle.setEnabled(true);
			}
		}

		if(openNotificationSettingsButton != null)
		{
			if(!value)
				openNotificationSettingsButton.setEnabled(false);
			else
			{
				openNotificationSettingsButton.setEnabled(true);
				// After re-enabling, the sound row must be set again from the channel state, since
				// the loop above turned every toggle on.
				checkBypassDnd();
			}
		}
	}

	/**
	 * Generates the {@link MonitoredLocationSetting} based on the currently set settings
	 * in the {@link EventSettingsView}.
	 *
	 * This method handles all three scenarios, creation, editing and deletion of an existing alert.
	 */
	public void generateSettings()
	{
		MonitoredLocationSetting generatedSetting = settingsView.getLocationSetting();

		// Check existence of the previously added alert
		int index = -1;
		// Settings are matched by event id; only the first match is used.
		for(int i = 0; i < location.getSettings().length; i++)
		{
			if(location.getSettings()[i].getEvent() == event.getId())
			{
				index = i;
				break;
			}
		}

		// A null generated setting means the event is switched off: an existing entry is removed
		// and a missing one needs nothing.
		if(generatedSetting != null)
		{
			if(index > -1)
			{
				// The alert already exists locally, so we need to update it
				location.getSettings()[index] = generatedSetting;
			}
			else
			{
				// The alert has not been saved locally, so we need to add it
				List<MonitoredLocationSetting> existingSettings = new ArrayList<>(Arrays.asList(location.getSettings()));
				existingSettings.add(generatedSetting);
				// The settings array has fixed length, so adding or removing an entry builds a new
				// array and sets it back on the location.
				location.setSettings(existingSettings.toArray(new MonitoredLocationSetting[existingSettings.size()]));
			}
		}
		else
		{
			if(index > -1)
			{
				// The alert is disabled, but exists locally, so we need to delete it
				List<MonitoredLocationSetting> existingSettings = new ArrayList<>(Arrays.asList(location.getSettings()));
				existingSettings.remove(index);
				location.setSettings(existingSettings.toArray(new MonitoredLocationSetting[existingSettings.size()]));
			}
		}

		Intent intent = new Intent();
		intent.putExtra("location", location);

		// The changed location is handed back through the activity result; the caller has to read
		// the "location" extra to keep it.
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Populate the view with the different settings it both supports and the user has used before
	 */
	private void populateSettings()
	{
		settingsContainer.addView(getCardForDisaster(LayoutInflater.from(getActivity()), settingsContainer, event));
	}

	/**
	 * Create the view for the supplied disaster
	 *
	 * @param inflater
	 * @param container
	 * @param disasterEvent
	 *
	 * @return
	 */
	private View getCardForDisaster(LayoutInflater inflater, ViewGroup container, DisasterEvent disasterEvent)
	{
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.monitored_location_alert_stub, container, false);

		if(view != null)
		{
			settingsView = view.findViewById(R.id.event_settings);

			// populateFor gets the saved setting for this event from the location, which may be
			// absent for an event with none saved.
			settingsView.populateFor(event, MonitoredLocationHelper.findMonitoredLocationSetting(event.getId(), location));
		}

		return view;
	}


	// Create and add the notification settings button below the event settings view in the container
	private void addNotificationSettingsView()
	{
		final LinearLayout container = settingsView.findViewById(R.id.subview_container);

		final ViewStub viewStub = new ViewStub(getActivity());
		viewStub.setLayoutResource(R.layout.description_list_item_view);
		viewStub.setId(View.generateViewId());
		viewStub.setInflatedId(View.generateViewId());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, dpToPx(40), 0, dpToPx(8));
		viewStub.setLayoutParams(layoutParams);

		container.addView(viewStub);

		// The stub has to be added to the container before inflate(), since inflation replaces it
		// within its parent.
		final View inflatedView = viewStub.inflate();

		TextView title = inflatedView.findViewById(R.id.title);
		title.setText(LocalisationHelper.localise("_OVERRIDE_DO_NOT_DISTURB"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		TextView description = inflatedView.findViewById(R.id.description);
		description.setText(LocalisationHelper.localise("_DO_NOT_DISTURB_DESCRIPTION"));
		description.setVisibility(View.VISIBLE);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		descriptionLayoutParams.setMargins(0, dpToPx(8), 0, dpToPx(14));
		description.setLayoutParams(descriptionLayoutParams);

		LinearLayout linksContainer = inflatedView.findViewById(R.id.embedded_links_container);
		linksContainer.setVisibility(View.VISIBLE);

		openNotificationSettingsButton = new Button(new ContextThemeWrapper(getActivity(), R.style.RedButton));
		openNotificationSettingsButton.setText(LocalisationHelper.localise("_OPEN_NOTIFICATION_PREFERENCES"));
		openNotificationSettingsButton.setAllCaps(false);

		// Add OnClick, open system notification settings for the event's channel
		openNotificationSettingsButton.setOnClickListener(clickSettings -> {
			// The click may come after the fragment is detached, when there is no context to build
			// the intent from.
			if(getContext() == null) return;

			Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannel.findChannelForEventId(event.getId()).getChannelId());
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());

			// Open the system's notification settings and potentially enable being able to set the notification to "override do not disturb"
			this.startActivityForResult(intent, SETTINGS_REQUEST);
		});

		linksContainer.addView(openNotificationSettingsButton);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == SETTINGS_REQUEST)
		{
			// Warn the user if the channel still cannot bypass do not disturb
			if (!checkBypassDnd())
			{
				showSnackbar();
			}
		}
	}


	private Boolean checkBypassDnd()
	{
		String channelId = NotificationChannel.findChannelForEventId(event.getId()).getChannelId();

		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		android.app.NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

		// Assumes the channel for this event already exists; getNotificationChannel returns null
		// for an unknown id.
		Boolean bypassDndChecked = channel.canBypassDnd();

		// Whenever we open app and do this check we need to enable/disable sound configuration;
		// while the event is switched off the row stays disabled, as toggleSettings left it.
		if(((CompoundButton) settingsContainer.findViewById(R.id.enabled)).isChecked())
			setSoundEnableStatus(!bypassDndChecked);

		return bypassDndChecked;
	}

	private void setSoundEnableStatus(Boolean enabled)
	{
		List<RelativeLayout> rl = ViewUtils.findAllChildrenByInstance((ViewGroup) settingsView.findViewById(R.id.subview_container), RelativeLayout.class);

		// The sound row is taken to be the second RelativeLayout under the subview container; with
		// fewer than two there is nothing to change.
		if(rl.size() < 2)
			return;

		RelativeLayout disaster_alarm_sound = rl.get(1);

		if(disaster_alarm_sound != null)
		{
			disaster_alarm_sound.setAlpha(enabled ? 1.0F : 0.5F);

			disaster_alarm_sound.getChildAt(0).setEnabled(enabled);

			if(settingsView.getAddedSettings().containsKey("sound"))
				if(!enabled)
				{
					EventSettingsView.Setting soundSetting = settingsView.getAddedSettings().get("sound");

					// With bypass on, the sound setting is reset to the event's configured sound.
					soundSetting.configure(event.getConfig().getSound(), true);
				}
		}
	}


	private void showSnackbar()
	{
		String title = LocalisationHelper.localise("_OVERRIDE_DND_SNACKBAR_TITLE");
		String subtitle = LocalisationHelper.localise("_CRITICAL_ALERT_SNACKBAR_SUBTITLE");

		Spannable text = new SpannableString(title + "\n" + subtitle);
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new AbsoluteSizeSpan(15, true), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The subtitle span starts at title.length() + 1 to skip the newline between title and
		// subtitle.
		text.setSpan(new AbsoluteSizeSpan(13, true), title.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final Snackbar snackbar = Snackbar.make(settingsView, text, Snackbar.LENGTH_LONG);

		TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);

		tv.setMaxLines(2);
		tv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warn_grey), null, null, null);
		tv.setCompoundDrawablePadding(dpToPx(12));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setOnClickListener(clickSnackBar -> AlertUtils.launchAlertHelp(getActivity()));

		snackbar.show();
	}


	// Utility method to return dp into px format (useful to adapt UI on multiple devices with different physical characteristics)
	private int dpToPx(int dp)
	{
		try
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, requireContext().getResources().getDisplayMetrics());
		}
		catch(IllegalStateException e)
		{
			// requireContext throws once the fragment is detached; 0 px is returned then, so
			// margins and padding collapse instead of crashing.
			return 0;
		}
	}

}
