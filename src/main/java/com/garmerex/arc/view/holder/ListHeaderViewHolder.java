package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hfa.R;

import com.garmerex.storm.ui.model.list.List;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * {@link com.garmerex.storm.ui.view.holder.ViewHolder} that binds to a {@link List.ListHeader} model
 * and populates the view using the content therein
 */
public class ListHeaderViewHolder extends com.garmerex.storm.ui.view.holder.ViewHolder<List.ListHeader> {
    /**
     * Header text view, looked up from the framework media library's title id.
     */
    protected TextView title;

        /**
         * Constructor for a new {@link ListHeaderViewHolder}
         * @param view The root view
         */
    public ListHeaderViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
    }

    @Override
    public void populateView(List.ListHeader model) {
        // The header content is filled through the text view's own populate, not set as plain
        // text.
        title.populate(model.getHeader());
    }

    /**
     * {@link ViewHolderFactory} that creates a new {@link ListHeaderViewHolder} with this holder's layout
     */
    public static class Factory extends ViewHolderFactory {

        @Override
        public ListHeaderViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(com.garmerex.arc.hfa.R.layout.header_text_list_item_view, parent, false);

            return new ListHeaderViewHolder(view);
        }
    }
}
