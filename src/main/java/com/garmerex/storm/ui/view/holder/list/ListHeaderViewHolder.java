package com.garmerex.storm.ui.view.holder.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.model.list.List;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * The header text of a list.
 */
public class ListHeaderViewHolder extends ViewHolder<List.ListHeader> {
    private final TextView title;

    public ListHeaderViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.storm_title);
    }

    @Override
    public void populateView(List.ListHeader model) {
        title.populate(model.getHeader());
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public ListHeaderViewHolder createViewHolder(ViewGroup parent) {
            return new ListHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_list_header, parent, false));
        }
    }
}
