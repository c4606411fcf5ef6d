package com.garmerex.storm.ui.view.holder.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A list row: image, title, description, and a chevron when it opens a link.
 */
public class ListItemViewHolder extends ViewHolder<ListItem> implements View.OnClickListener {
    protected ImageView image;
    protected TextView title;
    protected TextView description;
    protected View chevron;
    protected ListItem model;

    public ListItemViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.storm_image);
        title = view.findViewById(R.id.storm_title);
        description = view.findViewById(R.id.storm_description);
        chevron = view.findViewById(R.id.storm_chevron);
        view.setOnClickListener(this);
    }

    @Override
    public void populateView(ListItem model) {
        this.model = model;
        image.populate(model.getImage());
        title.populate(model.getTitle());
        description.populate(model.getDescription());
        boolean chevronShown = UiSettings.getInstance().getChevronSpec() != null
                && UiSettings.getInstance().getChevronSpec().shouldShowChevron(model);
        chevron.setVisibility(chevronShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (model != null) {
            openLink(view, model, model.getLink());
        }
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public ListItemViewHolder createViewHolder(ViewGroup parent) {
            return new ListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_list_item, parent, false));
        }
    }
}
