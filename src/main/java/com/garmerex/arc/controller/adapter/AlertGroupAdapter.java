/*
 * Shows one AlertGroup as a list: an active-section heading with the group's active alerts, an
 * issued-section heading with alerts that are neither active nor expired, then a toolbar row.
 * setGroup and refreshGroup fill only a pending list, and commitUpdates must follow to swap it in
 * and dispatch the diff through AlertsAdapterHelper. Entries are mixed Objects (Alert, heading
 * String, ItemType marker), and getItemViewType maps each one to the ItemType ordinal that drives
 * holder creation and binding.
 */
package com.garmerex.arc.controller.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.AlertFeedController;
import com.garmerex.arc.model.AlertGroup;
import com.garmerex.arc.view.holder.AlertToolbarViewHolder;
import com.garmerex.arc.view.holder.AlertViewHolder;
import com.garmerex.arc.view.holder.SubheadingAlertsViewHolder;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordinals double as the RecyclerView view type ints, so reordering the constants changes what
     * getItemViewType returns.
     */
    private enum ItemType {
        ALERT,
        ALERT_TOOLBAR,
        SUBHEADING
    }

    private AlertGroup group = null;
    private Listener listener = null;

    /**
     * This is the list the adapter reads. It is replaced wholesale on each commit and stays empty,
     * with a count of zero, until the first commitUpdates.
     */
    private List<Object> combinedFeed = Collections.emptyList();
    private List<Object> combinedFeedPending = new ArrayList<>(16);

    public AlertGroup getGroup() {
        return group;
    }

    public AlertGroupAdapter() {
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
        // The old reference is kept for the diff. A fresh pending list is allocated rather than
        // cleared because combinedFeed now points at the previous pending object, and clearing it
        // would empty the feed on screen.
        final List<Object> oldItems = combinedFeed;
        combinedFeed = combinedFeedPending;
        combinedFeedPending = new ArrayList<>(16);
        AlertsAdapterHelper.notifyFeedDiffs(oldItems, combinedFeed, this);
    }

    public void setGroup(@NonNull Context context, @Nullable AlertGroup group) {
        this.group = group;
        constructCombinedFeed(context);
    }

    /**
     * Reruns the removeDeleted filter and the section split on the current group; it still needs
     * commitUpdates to take effect.
     */
    public void refreshGroup(@NonNull Context context) {
        setGroup(context, group);
    }

    private void constructCombinedFeed(Context context) {
        combinedFeedPending.clear();

        // With a null group, only the toolbar marker below is added.
        if (group != null) {
            List<Alert> alerts = AlertFeedController.removeDeleted(context, group.getAlerts());
            boolean added = false;

            // Each heading is added before its section and removed again if no alert followed, so
            // it is still the last element when removed. Example: active alert A and inactive
            // unexpired B give [active title, A, issued title, B, toolbar]; only inactive expired
            // alerts give [toolbar].
            combinedFeedPending.add(LocalisationHelper.localise("_FEED_SECTION_ACTIVE_TITLE"));
            for (Alert alert : alerts) {
                if (alert.isActive()) {
                    combinedFeedPending.add(alert);
                    added = true;
                }
            }

            if (!added) {
                combinedFeedPending.remove(combinedFeedPending.size() - 1);
            }

            added = false;

            combinedFeedPending.add(LocalisationHelper.localise("_FEED_SECTION_ISSUED_TITLE"));
            for (Alert alert : alerts) {
                // Active alerts already went into the first section whatever isExpired says, while
                // inactive expired alerts are left out of both sections.
                if (!alert.isActive() && !alert.isExpired()) {
                    combinedFeedPending.add(alert);
                    added = true;
                }
            }

            if (!added) {
                combinedFeedPending.remove(combinedFeedPending.size() - 1);
            }
        }
        combinedFeedPending.add(ItemType.ALERT_TOOLBAR);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType >= 0 && viewType < ItemType.values().length) {
            switch (ItemType.values()[viewType]) {
                case ALERT:
                    return new AlertViewHolder(parent, 1f);
                case ALERT_TOOLBAR:
                    return new AlertToolbarViewHolder(parent);
                case SUBHEADING:
                    return new SubheadingAlertsViewHolder(parent);
                default:
                    return null;
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder != null) {
            // Bounds and type are re-checked, and each case casts only after instanceof checks on
            // both the holder and the item.
            if (position >= 0 && position < getItemCount()) {
                int viewType = getItemViewType(position);
                if(viewType >= 0 && viewType < ItemType.values().length) {
                    Object item = combinedFeed.get(position);
                    switch (ItemType.values()[viewType]) {
                        case ALERT:
                            if(holder instanceof AlertViewHolder && item instanceof Alert) {
                                ((AlertViewHolder)holder).populate((Alert) item, AlertViewHolder.AlertStyle.CONDENSED, listener, true);
                            }
                            break;

                        case ALERT_TOOLBAR:
                            if (holder instanceof AlertToolbarViewHolder) {
                                ((AlertToolbarViewHolder)holder).populate(listener);
                            }
                            break;
                        case SUBHEADING:
                            // The count passed is the size of the group's whole alert list, not of
                            // this section.
                            if (holder instanceof SubheadingAlertsViewHolder && item instanceof String) {
                                ((SubheadingAlertsViewHolder)holder).populateView((String) item, group.getAlerts().size());
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The super fallback returns 0, which equals ALERT's ordinal, but the instanceof check in
        // onBindViewHolder then leaves such a holder unpopulated.
        if (combinedFeed.get(position) instanceof Alert) {
            return ItemType.ALERT.ordinal();
        } else if (combinedFeed.get(position) instanceof String) {
            return ItemType.SUBHEADING.ordinal();
        } else if (combinedFeed.get(position) instanceof ItemType) {
            return ((ItemType)combinedFeed.get(position)).ordinal();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return combinedFeed.size();
    }

    /**
     * Combines the alert and toolbar callbacks so one object can be handed to every holder type.
     */
    public interface Listener extends AlertViewHolder.AlertListener, AlertToolbarViewHolder.Listener {

    }

}
