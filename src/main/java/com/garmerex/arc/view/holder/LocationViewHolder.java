package com.garmerex.arc.view.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link RecyclerView.ViewHolder} subclass to display a saved {@link MonitoredLocation} in a list of monitored
 * locations
 */
@Views.Injectable
public class LocationViewHolder extends RecyclerView.ViewHolder {
    /**
     * These fields are filled by the inject call in the constructor.
     */
    @Views.InjectView(R.id.image)
    private ImageView image;

    @Views.InjectView(R.id.name)
    private TextView name;

    @Views.InjectView(R.id.summary)
    private TextView summary;

    @Views.InjectView(R.id.alert_container)
    private LinearLayout alertContainer;

    @Views.InjectView(R.id.people_container)
    private LinearLayout peopleContainer;

    private final UserManager userManager;

    /**
     * Constructor for a new {@link LocationViewHolder}
     * @param parent The parent view group
     * @param userManager User manager reference used to unregister the location
     */
    public LocationViewHolder(ViewGroup parent, UserManager userManager) {
        super(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.monitored_location_item, parent, false)
        );

        this.userManager = userManager;
        // Injection must run before any populate call, or the fields below are null.
        Views.inject(this, itemView);
        ((CardView) itemView).setPreventCornerOverlap(false);
    }

    /**
     * Compiles a read-only list of {@link Disaster}s associated with a given {@link MonitoredLocation}
     * @param model The {@link MonitoredLocation} to compile the list of {@link Disaster}s against
     * @return A read-only {@link List} of (unique) {@link Disaster}s
     */
    @Deprecated
    public static List<Disaster> getDisasters(MonitoredLocation model) {
        // Duplicates and event ids with no matching disaster are dropped, keeping first-seen
        // order.
        MonitoredLocationSetting[] settings = model.getSettings();
        List<Disaster> disasters = new ArrayList<>(settings.length);

        for (MonitoredLocationSetting setting : settings) {
            Disaster disaster = AppConfiguration.getInstance()
                    .getDisasterManager()
                    .getDisasterForEventId(setting.getEvent());

            if (disaster == null || disasters.contains(disaster)) {
                continue;
            }

            disasters.add(disaster);
        }

        return Collections.unmodifiableList(disasters);
    }

    /**
     * Populates the view from a given {@link MonitoredLocation} model
     * @param model The model to populate the view from
     */
    public void populate(final MonitoredLocation model, final Listener listener) {
        // Listeners are set again on every bind so they refer to the current model.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationClicked(v, model);
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLocationLongClicked(v, model, listener);
                return true;
            }
        });

        name.setText(model.getName());
        LocationCardViewHelper.populateCardBackground(image, model);
        int disastersSize = populateDisasters(model);
        // The contact helper returns the full contact count, which feeds the summary along with
        // the disaster count.
        int contactSize = LocationCardViewHelper.populateCardContacts(peopleContainer, model, R.layout.icon_image_stub_large, R.layout.icon_image_overflow_stub);
        populateSummary(contactSize, disastersSize);
    }

    /**
     * Populates the disasters for a given monitored location within a holder
     * @param model The model containing the disasters to display
     * @return The number of disasters for the location
     */
    private int populateDisasters(MonitoredLocation model) {
        List<Disaster> disasters = getDisasters(model);
        Iterator<Disaster> iterator = disasters.iterator();

        alertContainer.removeAllViews();
        // Fills MAX_DISPLAYED_DISASTERS slots; only the last one turns into the overflow badge.
        for (int i = 0; i < LocationCardViewHelper.MAX_DISPLAYED_DISASTERS; i++) {
            Disaster disaster = null;
            View disasterView = null;

            if (iterator.hasNext()) {
                disaster = iterator.next();
            }

            // The overflow badge shows the count not given an icon, e.g. 5 disasters and 3 slots
            // shows 2 icons and "+3".
            if (i == LocationCardViewHelper.MAX_DISPLAYED_DISASTERS-1 && disasters.size() > LocationCardViewHelper.MAX_DISPLAYED_DISASTERS) {
                disasterView = LayoutInflater
                        .from(alertContainer.getContext())
                        .inflate(R.layout.icon_image_overflow_stub, alertContainer, false);
                TextView text = disasterView.findViewById(R.id.overflow);
                text.setText("+" + (disasters.size() - (LocationCardViewHelper.MAX_DISPLAYED_DISASTERS-1)));
            } else {

                if (disaster != null) {
                    disasterView = LayoutInflater
                            .from(alertContainer.getContext())
                            .inflate(R.layout.icon_image_stub_large, alertContainer, false);

                    String url = disaster.getImage();
                    disasterView.setContentDescription(disaster.getName(MainApplication.getLocale(alertContainer.getContext())));
                    AppConfiguration.getInstance().getImageLoader().displayImage(url, (ImageView) disasterView, MainApplication.getImageOptions());
                }
            }

            if (disasterView != null) {
                alertContainer.addView(disasterView);
            }

            // The alert container is made visible even when no disaster views were added.
            alertContainer.setVisibility(View.VISIBLE);
        }
        return disasters.size();
    }

    /**
     * Sets the summary text from the number of contacts and disasters of the location
     */
    private void populateSummary(int contactSize, int disastersSize) {
        String summaryString = "";
        // Cases with exactly one hazard come first; after them the hazard count is anything but 1,
        // including 0.
        if (disastersSize == 1 && contactSize == 0) {
            summaryString += LocalisationHelper.localise("_MONITOR_CELL_DESCRIPTION_1HAZARD");
        } else if (disastersSize == 1 && contactSize == 1) {
            summaryString += LocalisationHelper.localise("_MONITOR_CELL_DESCRIPTION_1PERSON1HAZARD");
        } else if (disastersSize == 1 && contactSize > 1) {
            summaryString += LocalisationHelper.localise("_MONITOR_CELL_DESCRIPTION_PEOPLE1HAZARD",
                    new Mapping("PEOPLECOUNT", contactSize));
        } else if (contactSize == 1) {
            summaryString += LocalisationHelper.localise("_MONITOR_CELL_DESCRIPTION_1PERSONHAZARDS",
                    new Mapping("HAZARDSCOUNT", disastersSize));
        } else if (contactSize == 0) {
            summaryString += LocalisationHelper.localise("_MONITOR_CELL_DESCRIPTION_HAZARDS",
                    new Mapping("HAZARDSCOUNT", disastersSize));
        } else {
            summaryString += LocalisationHelper.localise("_MONITOR_CELL_DESCRIPTION_PEOPLEHAZARDS",
                    new Mapping("PEOPLECOUNT", contactSize),
                    new Mapping("HAZARDSCOUNT", disastersSize));
        }
        summary.setText(summaryString);
    }

    /**
     * Fires a dialog asking if the user wants to edit or remove the location and carries out the requested action
     * @param location The {@link MonitoredLocation} that was long pressed
     * @return True
     */
    public boolean onLocationLongClicked(final View view, final MonitoredLocation location, final Listener listener) {
        // Position 0 in this array triggers the click action and 1 the delete prompt; any other
        // index does nothing.
        String[] labels = itemView.getResources().getStringArray(R.array.monitored_location_options);

        new AlertDialog.Builder(itemView.getContext())
                .setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTIONS"))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        switch (index) {
                            case 0:
                                listener.onLocationClicked(view, location);
                                break;
                            case 1:
                                promptRemoveMonitoredLocation(location);
                                break;
                        }
                    }
                })
                .show();

        // Always returns true so the long press is consumed.
        return true;
    }

    /**
     * Prompts the user to confirm the removal of the {@link MonitoredLocation}
     * @param location The {@link MonitoredLocation} to prompt for
     */
    private void promptRemoveMonitoredLocation(final MonitoredLocation location) {
        new AlertDialog.Builder(itemView.getContext())
                .setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_TITLE"))
                .setMessage(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_CONFIRM"))
                .setPositiveButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_YES"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Location Set-Up", "Delete Place");
                        // The location is unregistered with no callback, so this holder does not
                        // itself refresh.
                        userManager.unregisterLocation(location, null);
                    }
                })
                .setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_NO"), null)
                .show();
    }

    /**
     * Listener interface for location click
     */
    public interface Listener {
        void onLocationClicked(View v, MonitoredLocation model);
    }
}
