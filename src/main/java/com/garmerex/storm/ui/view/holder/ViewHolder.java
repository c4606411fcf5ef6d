package com.garmerex.storm.ui.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.LinkProperty;

/**
 * A row of a page, bound to one model.
 */
public abstract class ViewHolder<T extends Model> extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void populateView(T model);

    /**
     * Tells the event hooks of a tapped link, then opens it.
     */
    protected static void openLink(View view, Model model, LinkProperty link) {
        if (link == null) {
            return;
        }
        for (EventHook hook : UiSettings.getInstance().getEventHooks()) {
            hook.onViewLinkedClicked(view, model, link);
        }
        UiSettings.getInstance().getLinkHandler().handleLink(view.getContext(), link);
    }
}
