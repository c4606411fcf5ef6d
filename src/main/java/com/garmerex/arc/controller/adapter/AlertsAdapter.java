/*
 * Builds the main feed: an optional API-error row, the alerts grouped by AlertFeedController, an
 * empty-state or toolbar row, a monitored-locations heading, the sorted locations, a
 * current-location toggle and a disclaimer row. setAlerts, setHasAlertsApiError and
 * refreshLocationsFromUserStore only change state. commitUpdates rebuilds the pending list from
 * that state, swaps it in and dispatches a diff through AlertsAdapterHelper. Entries are mixed
 * Objects, and getItemViewType maps each one by runtime class, or an ItemType marker by its own
 * ordinal, to the holder and binding used.
 */
package com.garmerex.arc.controller.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.AlertFeedController;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.model.AlertGroup;
import com.garmerex.arc.view.holder.AlertAPIErrorViewHolder;
import com.garmerex.arc.view.holder.AlertEmptyStateViewHolder;
import com.garmerex.arc.view.holder.AlertToolbarViewHolder;
import com.garmerex.arc.view.holder.AlertViewHolder;
import com.garmerex.arc.view.holder.FlickrDisclaimerViewHolder;
import com.garmerex.arc.view.holder.LocationViewHolder;
import com.garmerex.arc.view.holder.SubheadingLocationsViewHolder;
import com.garmerex.arc.view.holder.TrackCurrentLocationViewHolder;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter to display all {@link com.garmerex.alerts.model.alert.base.Alert}s and
 * {@link com.garmerex.arc.model.AlertGroup}s in a combined {@link java.util.List} with {@link MonitoredLocation}s.
 */
public class AlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordinals are the view type ints. The empty-state, toolbar, error, toggle and disclaimer
     * constants are placed in the feed directly as marker objects.
     */
    private enum ItemType {
        ALERT,
        ALERT_GROUP,
        ALERT_EMPTY_STATE,
        ALERT_TOOLBAR,
        ALERTS_API_ERROR,
        CURRENT_LOCATION_TOGGLE,
        FLICKR_DISCLAIMER,
        LOCATION,
        SUBHEADING
    }

    /**
     * When sorting the user locations, sort them in alphabetical order, with tracked locations at
     * the top.
     */
    private static final Comparator<MonitoredLocation> LOCATIONS_COMPARATOR = new Comparator<MonitoredLocation>() {
        @Override
        public int compare(@NonNull MonitoredLocation loc1, @NonNull MonitoredLocation loc2) {
            // Tracked maps to -1 and untracked to 0. Tracked versus untracked gives -1 - 0 = -1,
            // so the tracked one comes first; the reverse gives 0 - (-1) = 1, and two of the same
            // kind give 0.
            int result =
                 (loc1.getOptions().isTracked() ? -1 : 0)
                -(loc2.getOptions().isTracked() ? -1 : 0);

            // Ties fall through to a case-insensitive name order, then to the identifier, so
            // locations with equal names still get a fixed order.
            if(result == 0) {
                result = String.CASE_INSENSITIVE_ORDER.compare(loc1.getName(), loc2.getName());
            }

            if(result == 0) {
                result = String.CASE_INSENSITIVE_ORDER.compare(loc1.getIdentifier(), loc2.getIdentifier());
            }

            return result;
        }
    };

    /**
     * Supplies the current User for location lookups at bind time and is passed into each
     * LocationViewHolder.
     */
    private final UserManager userManager;

    private List<Alert> alerts = Collections.emptyList();
    /**
     * Kept sorted by LOCATIONS_COMPARATOR. Its size is the count bound into the monitored heading.
     */
    private List<MonitoredLocation> locations = Collections.emptyList();
    private boolean hasAlertsApiError = false;
    private Listener listener = null;

    private List<Object> combinedFeed = Collections.emptyList();
    private List<Object> combinedFeedPending = new ArrayList<>(16);

    public List<Alert> getAlerts() {
        return alerts;
    }

    public AlertsAdapter(@NonNull final UserManager userManager) {
        this.userManager = userManager;
        // Committing here makes the first feed [empty state, heading, toggle, disclaimer], so the
        // heading and toggle markers exist for the indexOf lookups in commitUpdates and
        // updateCurrentLocationToggle.
        commitUpdates();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Whenever the {@link #combinedFeed} needs updating, the old and new versions
     * are compared and the differences dispatched to the adapter.
     *
     * So here we assign the {@link #combinedFeedPending} to our main feed, and generate a new
     * pending feed to receive the next update.
     */
    public void commitUpdates() {
        // Unlike AlertGroupAdapter, the feed is rebuilt here from the current alerts, error flag
        // and locations, so the setters only need to be followed by this call.
        constructCombinedFeed();

        final List<Object> oldFeed = combinedFeed;
        combinedFeed = combinedFeedPending;
        // A new list is allocated instead of cleared, since combinedFeed now refers to the old
        // pending object.
        combinedFeedPending = new ArrayList<>(16);

        AlertsAdapterHelper.notifyFeedDiffs(oldFeed, combinedFeed, this);
        // The heading's text is the same on every commit, so the diff never rebinds its place count.
        notifyItemChanged(combinedFeed.indexOf(LocalisationHelper.localise("_FEED_SECTION_MONITORED_TITLE")));
    }

    public void updateCurrentLocationToggle() {
        // Rebinds the toggle row, whose holder reads the tracked location from the User at bind
        // time. Every committed feed contains the marker.
        notifyItemChanged(combinedFeed.indexOf(ItemType.CURRENT_LOCATION_TOGGLE));
    }

    public void setAlerts(@NonNull Context context, @Nullable List<Alert> alerts) {
        // Only the filtered list is stored; the feed changes on the next commitUpdates.
        this.alerts = AlertFeedController.removeDeleted(context, alerts);
    }

    public void refreshAlerts(@NonNull Context context) {
        setAlerts(context, alerts);
    }

    public void setHasAlertsApiError(boolean hasAlertsApiError) {
        this.hasAlertsApiError = hasAlertsApiError;
    }

    public void refreshLocationsFromUserStore() {
        // The user's location array is copied into a list and sorted. The feed picks it up on the
        // next commitUpdates.
        this.locations = new ArrayList<>(Arrays.asList(userManager.getUser().getLocations()));
        Collections.sort(locations, LOCATIONS_COMPARATOR);
    }

    private void constructCombinedFeed() {
        combinedFeedPending.clear();

        // When present, the error row always heads the feed.
        if (hasAlertsApiError) {
            combinedFeedPending.add(ItemType.ALERTS_API_ERROR);
        }

        /*Add relevant alerts to the top of the list*/
        final List<AlertGroup> groupedAlerts = AlertFeedController.groupAndSortAlerts(AppConfiguration.getInstance().getDisasterManager(), alerts);
        for(final AlertGroup group : groupedAlerts) {
            // A group holding one alert is unwrapped to that Alert, so it gets the ALERT type and
            // the single-alert binding. Empty groups are dropped.
            if (group.getAlerts().size() == 1) {
                combinedFeedPending.add(group.getAlerts().get(0));
            } else if (!group.getAlerts().isEmpty()) {
                combinedFeedPending.add(group);
            }
        }

        /*Add a toolbar to allow the user to see all alerts or just the disasters they are monitoring*/
        if (alerts.isEmpty() && !hasAlertsApiError) {
            // The empty-state row replaces the toolbar only when there are no alerts and no error.
            // With an error but no alerts, the error row and the toolbar both show.
            combinedFeedPending.add(ItemType.ALERT_EMPTY_STATE);
        }
        else {
            combinedFeedPending.add(ItemType.ALERT_TOOLBAR);
        }

        /*Add the locations to the list, along with some extra controls and info*/
        combinedFeedPending.add(LocalisationHelper.localise("_FEED_SECTION_MONITORED_TITLE"));
        // The heading String becomes a SUBHEADING row, and the locations follow it in sorted
        // order.
        combinedFeedPending.addAll(locations);
        combinedFeedPending.add(ItemType.CURRENT_LOCATION_TOGGLE);
        combinedFeedPending.add(ItemType.FLICKR_DISCLAIMER);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType >= 0 && viewType < ItemType.values().length) {
            switch (ItemType.values()[viewType]) {
                case ALERT:
                case ALERT_GROUP:
                    // Single alerts and groups share one holder class, and binding picks the
                    // matching populate overload.
                    return new AlertViewHolder(parent, 16f);
                case LOCATION:
                    return new LocationViewHolder(parent, userManager);
                case SUBHEADING:
                    return new SubheadingLocationsViewHolder(parent);
                case CURRENT_LOCATION_TOGGLE:
                    return new TrackCurrentLocationViewHolder(parent);
                case FLICKR_DISCLAIMER:
                    return new FlickrDisclaimerViewHolder(parent);
                case ALERT_EMPTY_STATE:
                    return new AlertEmptyStateViewHolder(parent);
                case ALERT_TOOLBAR:
                    return new AlertToolbarViewHolder(parent);
                case ALERTS_API_ERROR:
                    return new AlertAPIErrorViewHolder(parent);
                default:
                    return null;
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            if (position >= 0 && position < getItemCount()) {
                int viewType = getItemViewType(position);
                if (viewType >= 0 && viewType < ItemType.values().length) {
                    Object item = combinedFeed.get(position);
                    switch (ItemType.values()[viewType]) {
                        case ALERT:
                            if (holder instanceof AlertViewHolder && item instanceof Alert) {
                                ((AlertViewHolder) holder).populate((Alert) item,
                                        AlertViewHolder.AlertStyle.FULL, listener, true);
                            }
                            break;
                        case ALERT_GROUP:
                            if (holder instanceof AlertViewHolder && item instanceof AlertGroup) {

                                final User user = userManager.getUser();
                                final AlertGroup alertGroup = (AlertGroup) item;
                                // The group's location is looked up on the current user at bind
                                // time, not stored in the feed.
                                final MonitoredLocation monitoredLocation = MonitoredLocationHelper.getMonitoredLocation(user, alertGroup.getLocationId());

                                ((AlertViewHolder) holder).populate(alertGroup, monitoredLocation, listener);
                            }
                            break;
                        case LOCATION:
                            if (holder instanceof LocationViewHolder && item instanceof MonitoredLocation) {
                                ((LocationViewHolder) holder).populate((MonitoredLocation) item, listener);
                            }
                            break;
                        case SUBHEADING:
                            if (holder instanceof SubheadingLocationsViewHolder && item instanceof String) {
                                ((SubheadingLocationsViewHolder) holder).populateView((String) item, locations.size());
                            }
                            break;
                        case CURRENT_LOCATION_TOGGLE:
                            if (holder instanceof TrackCurrentLocationViewHolder) {

                                // The tracked location is read fresh on each bind, which is why
                                // updateCurrentLocationToggle only has to rebind this row.
                                final User user = userManager.getUser();
                                final MonitoredLocation trackedLocation = MonitoredLocationHelper.getTrackedLocation(user);

                                ((TrackCurrentLocationViewHolder) holder).populate(trackedLocation, listener);
                            }
                            break;
                        case ALERT_EMPTY_STATE:
                            if (holder instanceof AlertEmptyStateViewHolder) {
                                ((AlertEmptyStateViewHolder) holder).populate(listener);
                            }
                            break;
                        case ALERT_TOOLBAR:
                            if (holder instanceof AlertToolbarViewHolder) {
                                ((AlertToolbarViewHolder) holder).populate(listener);
                            }
                            break;
                        case ALERTS_API_ERROR:
                            if (holder instanceof AlertAPIErrorViewHolder) {
                                ((AlertAPIErrorViewHolder) holder).populate(listener);
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(final int position) {
        final Object item = combinedFeed.get(position);

        if (item instanceof Alert) {
            return ItemType.ALERT.ordinal();
        } else if(item instanceof AlertGroup) {
            return ItemType.ALERT_GROUP.ordinal();
        } else if (item instanceof MonitoredLocation) {
            return ItemType.LOCATION.ordinal();
        } else if (item instanceof String) {
            return ItemType.SUBHEADING.ordinal();
        } else if (item instanceof ItemType) {
            return ((ItemType)item).ordinal();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return combinedFeed.size();
    }

    /**
     * Gathers every holder's callback interface so one listener serves all rows.
     */
    public interface Listener extends
            LocationViewHolder.Listener,
            TrackCurrentLocationViewHolder.Listener,
            AlertViewHolder.AlertGroupListener,
            AlertViewHolder.AlertListener,
            AlertToolbarViewHolder.Listener,
            AlertAPIErrorViewHolder.Listener
    {

    }

}
