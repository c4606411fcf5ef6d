/*
 * Computes the difference between two mixed-object feeds with DiffUtil and dispatches the
 * resulting insert, remove and change notifications to an adapter, so both alert adapters can swap
 * whole lists without a full refresh. Alert groups, alerts and monitored locations are matched by
 * id, other items by reference, and content equality uses equals.
 */
package com.garmerex.arc.controller.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.model.AlertGroup;

import java.util.List;

public class AlertsAdapterHelper {

    public static void notifyFeedDiffs(final List<Object> oldItems, final List<Object> newItems,
                                final RecyclerView.Adapter<?> adapter) {
        final DiffUtil.Callback diffCallback = new DiffUtil.Callback() {

            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = oldItems.get(oldItemPosition);
                Object newItem = newItems.get(newItemPosition);

                /*Special case AlertGroup, we can't check identity as they won't always have the same identity.
                * We will check the disaster Id & location Id instead*/
                if (oldItem instanceof AlertGroup && newItem instanceof AlertGroup) {
                    final AlertGroup oldAlertGroup = (AlertGroup) oldItem;
                    final AlertGroup newAlertGroup = (AlertGroup) newItem;
                    // Disaster ids are compared with !=, then location ids with equals. A null old
                    // location id never matches, even against another null.
                    if (oldAlertGroup.getDisasterId() != newAlertGroup.getDisasterId()){
                        return false;
                    }

                    if (oldAlertGroup.getLocationId() == null || !oldAlertGroup.getLocationId().equals(newAlertGroup.getLocationId())){
                        return false;
                    }

                    return true;
                }
                /*Same thing but for Alerts, again we can't really compare identity, so we will check ids*/
                else if (oldItem instanceof Alert && newItem instanceof Alert) {
                    final Alert oldAlert = (Alert) oldItem;
                    final Alert newAlert = (Alert) newItem;
                    // Alerts match by id alone, and a null id never matches, so such an alert is
                    // reported as removed and reinserted.
                    if (oldAlert.getId() == null || !oldAlert.getId().equals(newAlert.getId())) {
                        return false;
                    }

                    return true;
                }

                /*Similar to alert groups, compare IDs */
                else if (oldItem instanceof MonitoredLocation && newItem instanceof MonitoredLocation) {
                    final MonitoredLocation oldLocation = (MonitoredLocation) oldItem;
                    final MonitoredLocation newLocation = (MonitoredLocation) newItem;
                    // Locations match by identifier, with the same null rule as alerts.
                    if (oldLocation.getIdentifier() == null || !oldLocation.getIdentifier().equals(newLocation.getIdentifier())) {
                        return false;
                    }

                    return true;
                }

                // Remaining items match only by reference. ItemType markers are enum constants, so
                // they match across feeds, while mixed-type pairs match only if they are the same
                // object.
                return newItems.get(newItemPosition) == oldItems.get(oldItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = oldItems.get(oldItemPosition);
                Object newItem = newItems.get(newItemPosition);

                // Matched items count as unchanged only when equals agrees; otherwise they are
                // rebound.
                if (oldItem != null && newItem != null) {
                    return oldItem.equals(newItem);
                }

                return oldItem == newItem;
            }

        };

        // Move detection is off, so a reordered item is reported as a removal plus an insertion.
        DiffUtil.calculateDiff(diffCallback, false)
                .dispatchUpdatesTo(adapter);
    }
}
