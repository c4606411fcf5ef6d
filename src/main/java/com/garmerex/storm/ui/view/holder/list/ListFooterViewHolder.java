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
 * The footer text of a list.
 */
public class ListFooterViewHolder extends ViewHolder<List.ListFooter> {
    private final TextView title;

    public ListFooterViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.storm_title);
    }

    @Override
    public void populateView(List.ListFooter model) {
        title.populate(model.getFooter());
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public ListFooterViewHolder createViewHolder(ViewGroup parent) {
            return new ListFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_list_footer, parent, false));
        }
    }
}
