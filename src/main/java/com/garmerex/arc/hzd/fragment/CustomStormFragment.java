/*
 * A Storm page fragment that redraws its list when a badge is earned, leaves the title alone when
 * hosted by MainActivity, and tags native list items before the adapter is built. It registers on
 * the event bus once the activity exists and unregisters on destroy. setAdapter walks the current
 * page's model tree before calling the base method, so the adapter sees the tagged items.
 */
package com.garmerex.arc.hzd.fragment;

import android.os.Bundle;

import com.garmerex.arc.hzd.MainActivity;
import com.garmerex.arc.lib.event.BadgeAchievedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.grid.Grid;
import com.garmerex.storm.ui.model.list.List;
import com.garmerex.storm.ui.model.list.NativeListItem;
import com.garmerex.storm.ui.model.page.Page;
import com.squareup.otto.Subscribe;

import java.util.Collection;

/**
 * Custom override of the {@linkplain StormFragment} used to tweak certain behaviour.
 */
public class CustomStormFragment extends StormFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHelper.getInstance().unregister(this);
    }

    /**
     * Refresh the adapter when a badge is achieved.
     *
     * @param event The event.
     */
    @Subscribe
    public void onBadgeAchieved(BadgeAchievedEvent event) {
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setTitle() {
        if (!(getActivity() instanceof MainActivity)) {
            super.setTitle();
        }
    }

    /**
     * Walks the children recursively, descending into List and Grid models. It sets the class name
     * "whats_new" on any NativeListItem with that name and leaves other native items and model
     * types unchanged; a null collection ends that branch.
     */
    private void identifyNativeItems(Collection<? extends Model> children) {
        if (children == null) {
            return;
        }

        for (Model child : children) {
            if (child instanceof NativeListItem) {
                switch (((NativeListItem) child).getName()) {
                    case "whats_new":
                        child.setClassName("whats_new");
                }
            } else if (child instanceof List) {
                identifyNativeItems(((List) child).getChildren());
            } else if (child instanceof Grid) {
                identifyNativeItems(((Grid) child).getChildren());
            }
        }
    }

    @Override
    public void setAdapter() {
        Page page = getPage();

        // Link up items in Storm UI config with List items
        // Doing this here since the currently running page is required

        if (page != null) {
            identifyNativeItems(page.getChildren());
        }

        super.setAdapter();
    }
}
