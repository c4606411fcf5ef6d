/*
 * Flattens alerts grouped by date into one list and gives each row a view type made from its date
 * group's bit value plus header and footer flags. Every row is created and bound with the same
 * AlertViewHolder in full style. The flags reach the outside only through getItemViewType and
 * getViewTypes.
 */
package com.garmerex.arc.controller.adapter;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.AlertFeedController;
import com.garmerex.arc.view.holder.AlertViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link AllAlertsAdapter} is a simple {@link androidx.recyclerview.widget.RecyclerView.Adapter} for
 * displaying alerts broken down into {@link AlertFeedController.DateGroup}s.
 */
public class AllAlertsAdapter extends RecyclerView.Adapter<AlertViewHolder>
{

    public static final int VIEW_TYPE_NORMAL = 0x2;
    /**
     * The header and footer values are distinct bits, OR-ed onto a date group's bit value.
     */
    public static final int VIEW_TYPE_HEADER = 0x20;
    public static final int VIEW_TYPE_FOOTER = 0x200;

    /**
     * Maps list position to the combined view type and is written in step with items, so each key
     * equals its alert's index.
     */
    private SparseIntArray viewTypes = new SparseIntArray(1);

    private AlertViewHolder.AlertListener listener = null;

    private ArrayList<Alert> items = new ArrayList<>();

    public ArrayList<Alert> getItems() {
        return items;
    }

    public SparseIntArray getViewTypes() {
        return viewTypes;
    }

    public AllAlertsAdapter() {
    }

    public void setListener(AlertViewHolder.AlertListener listener) {
        this.listener = listener;
    }

    /**
     * Appends after any existing items. Groups come in the HashMap's iteration order, which
     * HashMap does not define.
     */
    public void addItems(final HashMap<AlertFeedController.DateGroup, List<Alert>> itemList)
    {
        addItemsInternal(itemList);
    }

    public void setItems(final HashMap<AlertFeedController.DateGroup, List<Alert>> itemList)
    {
        // Items are refilled from position zero, so the new view types overwrite the old keys for
        // every refilled position.
        items.clear();
        addItems(itemList);
    }

    private void addItemsInternal(final HashMap<AlertFeedController.DateGroup, List<Alert>> itemList) {
        for(final Map.Entry<AlertFeedController.DateGroup, List<Alert>> mapEntry : itemList.entrySet()) {
            final AlertFeedController.DateGroup dateGroup = mapEntry.getKey();
            List<Alert> dateGroupAlerts       = mapEntry.getValue();
            final int groupSize               = dateGroupAlerts.size();

            /*Iterate over each of the alerts for this date group, setting the view type accordingly
             and adding to the main item list*/
            for(int i = 0; i < groupSize; i++) {
                int viewType = dateGroup.getBitValue();

                // Example with bit value b: a three-alert group gives b|0x20, b, b|0x200, and a
                // one-alert group gets both flags, b|0x220.
                if (i == 0) {
                    /*First item, needs a header*/
                    viewType |= VIEW_TYPE_HEADER;
                }

                if (i == groupSize - 1) {
                    /*Last item, needs a footer*/
                    viewType |= VIEW_TYPE_FOOTER;
                }

                // The key is read before add, so it is the index the alert is about to take.
                viewTypes.put(items.size(), viewType);
                items.add(dateGroupAlerts.get(i));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // SparseIntArray returns 0 for a position with no entry.
        return viewTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored; every row uses the same holder.
        return new AlertViewHolder(parent, 1f);
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        holder.populate(getItems().get(position), AlertViewHolder.AlertStyle.FULL, listener, false);
    }
}
