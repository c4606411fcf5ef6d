/*
 * Shows a MonitoredLocation's notification settings as cards, one for each event of each disaster
 * that has events, grouped under a card for that disaster. The location comes from saved state or
 * the fragment arguments, and every card listener reads the location field when it fires, so each
 * sees the latest object. Flipping a card's switch adds a setting built from the event's config
 * defaults, or removes the matching one. Tapping a card opens DisasterSettingsActivity for a
 * result, and the edited location that comes back replaces the field and rebuilds the list. Each
 * change is sent to the host activity as an OK result carrying the location under "location".
 */
package com.garmerex.arc.hzd.location.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.DisasterSettingsActivity;
import com.garmerex.arc.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Views.Injectable
/**
 * Fragment to allow user to configure a MonitorLocation's settings
 */
public class MonitoredLocationNotificationsFragment extends Fragment
{
    /**
     * Replaced on restore and when an edit returns from DisasterSettingsActivity; listeners and
     * saveResult always use whichever object is held here at the time.
     */
    private MonitoredLocation location;
    /**
     * Sent unchanged as the location_index extra when a card is tapped.
     */
    private int locationIndex = -1;

    /**
     * Request code for DisasterSettingsActivity; onActivityResult acts only on results with this
     * code.
     */
    public static final int REQUEST_EDIT_SETTING = 1;

    /**
     * Filled by Views.inject in onCreateView, so it is usable only after the view exists.
     */
    @Views.InjectView(R.id.settings_wrapper)
    private LinearLayout settingsContainer;

    /**
     * Both are read once, when the fragment object is constructed, from the AppConfiguration
     * singleton.
     */
    private final DisasterManager disasterManager = AppConfiguration.getInstance().getDisasterManager();
    private final ImageLoader imageLoader = AppConfiguration.getInstance().getImageLoader();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Not attached here; the fragment returns the view and the framework attaches it.
        View view = inflater.inflate(R.layout.monitored_location_notifications_view, container, false);
        Views.inject(this, view);

        LocalisationHelper.localise(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Saved state wins over the arguments so that edits made before recreation are kept. The
        // recreated activity starts without the result set earlier, so it is set again.
        if (savedInstanceState != null && savedInstanceState.getSerializable("location") != null)
        {
            this.location = (MonitoredLocation) savedInstanceState.getSerializable("location");
            saveResult();
        }
        else
        {
            // Precondition: the arguments must carry a MonitoredLocation under "location".
            this.location = (MonitoredLocation) getArguments().get("location");
        }

        populateLocationSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored so onActivityCreated can restore the edited location rather than the original
        // argument.
        outState.putSerializable("location", this.location);
    }

    /**
     * Send Intent result back to the parent Activity
     */
    private void saveResult()
    {
        Intent mIntent = new Intent();
        mIntent.putExtra("location", this.location);
        // Called after every change, so the last call decides what the parent receives when this
        // activity finishes.
        getActivity().setResult(Activity.RESULT_OK, mIntent);
    }

    /**
     * Save edit disaster setting back into the current MonitoredLocation object
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code and the extra are checked only after RESULT_OK, and data is read only
        // once both earlier checks pass.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_SETTING && data.hasExtra("location"))
        {
            this.location = (MonitoredLocation) data.getExtras().get("location");

            // Rebuilds so that switch states and summaries match the returned settings, then
            // passes the new location up.
            populateLocationSettings();

            saveResult();
        }
    }

    /**
     * Remove all Views from the container then fetch and add views for each settings card based on the
     * disaster types that are available
     */
    private void populateLocationSettings()
    {
        // Cleared first so repeated calls, such as after an edit, do not stack duplicate cards.
        settingsContainer.removeAllViewsInLayout();

        for (Disaster disaster : disasterManager.getDisasters())
        {
            // A disaster with no events gets no container at all.
            if (disaster.getEvents().length == 0)
            {
                continue;
            }

            // getView() is passed as the parent for layout parameters only; the card is added to
            // settingsContainer below.
            LinearLayout disasterContainer = getCardForDisaster(
                    LayoutInflater.from(getActivity()),
                    (ViewGroup) getView(),
                    disaster
            );

            settingsContainer.addView(disasterContainer);
            LinearLayout eventsWrapper = disasterContainer.findViewById(R.id.disaster_settings_wrapper);

            for (DisasterEvent disasterEvent : disaster.getEvents())
            {
                View disasterCard = getCardForDisasterEvent(
                        LayoutInflater.from(getActivity()),
                        (ViewGroup) getView(),
                        disasterEvent
                );

                // The listener captures this iteration's disaster and event, but reads location
                // when it fires, so it sends the current settings.
                disasterCard.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent mIntent = new Intent(v.getContext(), DisasterSettingsActivity.class);
                        mIntent.putExtra("disaster", disaster);
                        mIntent.putExtra("event", disasterEvent);
                        mIntent.putExtra("location", location);
                        mIntent.putExtra("location_index", locationIndex);
                        startActivityForResult(mIntent, REQUEST_EDIT_SETTING);
                    }
                });

                // Looked up once, when the card is built; null means the event is not monitored.
                // It sets the initial switch and summary, and it is not updated by toggling until
                // the next rebuild.
                final MonitoredLocationSetting setting = MonitoredLocationHelper.findMonitoredLocationSetting(disasterEvent.getId(), this.location);

                imageLoader.displayImage(
                        disaster.getImage(),
                        disasterCard.<ImageView>findViewById(R.id.icon),
                        MainApplication.getImageOptions()
                );

                // Set before the listener is attached, so this initial state does not run the add
                // or remove logic.
                disasterCard.<CompoundButton>findViewById(R.id.enabled).setChecked(setting != null);
                disasterCard.<CompoundButton>findViewById(R.id.enabled).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton btn, boolean isChecked)
                    {
                        // If disabling an event and this event is the last event on this location, then prompt user to delete the location
                        if (!isChecked && location.getSettings().length < 2)
                        {
                            // Reverting the switch here does not fire this listener again, since a
                            // CompoundButton does not call its listener from within that call; the
                            // settings stay as they were.
                            btn.setChecked(true);

                            // Cancel just closes the dialog. Delete opens
                            // MonitoredLocationDetailsActivity with the current location through a
                            // plain startActivity, so no result comes back here. Example: with one
                            // setting left, unchecking reverts the switch and shows this dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_TITLE"))
                                    .setMessage(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_MESSAGE"))
                                    .setPositiveButton(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_BUTTON_CANCEL"), null)
                                    .setNegativeButton(LocalisationHelper.localise("_LOCATION_SETTINGS_ERROR_DISABLE_EVENT_BUTTON_DELETE"),
                                            (dialogInterface, i) ->
                                            {
                                                Intent mIntent = new Intent(getActivity(), MonitoredLocationDetailsActivity.class);
                                                mIntent.putExtra("location", location);
                                                startActivity(mIntent);
                                            }
                                    ).show();

                            return;
                        }

                        if (!isChecked)
                        {
                            // Finds the first setting whose event equals this event's id; index
                            // stays -1 if there is none.
                            int index = -1;
                            for (int i = 0; i < location.getSettings().length; i++)
                            {
                                if (location.getSettings()[i].getEvent() == disasterEvent.getId())
                                {
                                    index = i;
                                    break;
                                }
                            }

                            // With no match the settings are unchanged, but saveResult below still
                            // runs.
                            if (index > -1)
                            {
                                // Arrays.asList gives a fixed-size list, so it is copied into an
                                // ArrayList before removal.
                                List<MonitoredLocationSetting> settings = new ArrayList<MonitoredLocationSetting>(
                                        Arrays.asList(location.getSettings())
                                );

                                settings.remove(index);

                                location.setSettings(
                                        settings.toArray(new MonitoredLocationSetting[settings.size()])
                                );
                            }
                        }else
                            {
                            // The new setting takes the defaults of the event's notify, sound and
                            // severity config.
                            MonitoredLocationSetting setting = new MonitoredLocationSetting();
                            setting.setEvent(disasterEvent.getId());
                            setting.setNotify(disasterEvent.getConfig().getNotify().getProperties().getDefaultValue());
                            setting.setSound(disasterEvent.getConfig().getSound().getProperties().getDefaultValue());
                            setting.setSeverity(disasterEvent.getConfig().getSeverity().getProperties().getDefaultValue());

                            List<MonitoredLocationSetting> settings = new ArrayList<MonitoredLocationSetting>(
                                    Arrays.asList(location.getSettings())
                            );

                            // Appended at the end of the array; the existing settings keep their
                            // order.
                            settings.add(setting);

                            location.setSettings(
                                    settings.toArray(new MonitoredLocationSetting[settings.size()])
                            );
                        }

                        // Both the add and the remove branch end here, so the parent sees every
                        // toggle that is not blocked by the dialog.
                        saveResult();
                    }
                });

                // Built only from the setting found when the card was made. Example: notify true,
                // sound false gives the localised feed text, then ", " and the notify text, with
                // the "currently" text and ": " added in front below.
                String summary = "";
                if (setting != null)
                {
                    summary += LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_FEED");
                    // The instanceof check means a null or non-Boolean notify value is left out of
                    // the summary.
                    if (setting.getNotify() instanceof Boolean && (Boolean) setting.getNotify())
                    {
                        if (summary.length() > 0)
                        {
                            summary += ", ";
                        }

                        summary += LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_NOTIFY");
                    }

                    if (setting.getSound() instanceof Boolean && (Boolean) setting.getSound())
                    {
                        if (summary.length() > 0)
                        {
                            summary += ", ";
                        }

                        summary += LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_SOUNDS");
                    }
                }

                // Prefixed only when something was collected; an unmonitored event leaves the
                // summary empty.
                if (!summary.isEmpty())
                {
                    summary = LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_CURRENTLYTEXT") + ": " + summary;
                }

                // When the summary is empty, the summary view keeps whatever visibility the layout
                // gives it.
                if (!TextUtils.isEmpty(summary))
                {
                    ((TextView) disasterCard.findViewById(R.id.summary)).setText(summary);
                    disasterCard.findViewById(R.id.summary).setVisibility(View.VISIBLE);
                }

                eventsWrapper.addView(disasterCard);
            }
        }
    }

    /**
     * Generate a card for the given DisasterEvent object
     */
    private View getCardForDisasterEvent(LayoutInflater inflater, ViewGroup container, DisasterEvent event)
    {
        // Inflated without attaching; the title uses the event name for the app locale of the host
        // activity.
        View card = inflater.inflate(R.layout.monitored_location_settings_card, container, false);
        if (card != null)
        {
            ((TextView) card.findViewById(R.id.title)).setText(event.getName(MainApplication.getLocale(getActivity())));
        }

        return card;
    }

    /**
     * Generate a card for the given Disaster object
     */
    private LinearLayout getCardForDisaster(LayoutInflater inflater, ViewGroup container, Disaster disaster)
    {
        // The layout's root must be a LinearLayout for this cast to hold. Its
        // disaster_settings_wrapper later receives the event cards.
        LinearLayout disasterContainer = (LinearLayout) inflater.inflate(R.layout.monitored_location_disaster_view, container, false);
        if (disasterContainer != null)
        {
            LocalisationHelper.localise(disasterContainer);

            ((TextView) disasterContainer.findViewById(R.id.title)).setText(disaster.getName(MainApplication.getLocale(getActivity())));
        }

        return disasterContainer;
    }
}
