package com.garmerex.storm.ui.view.holder.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.model.list.Divider;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A thin line between rows.
 */
public class DividerViewHolder extends ViewHolder<Divider> {
    public DividerViewHolder(View view) {
        super(view);
    }

    @Override
    public void populateView(Divider model) {
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public DividerViewHolder createViewHolder(ViewGroup parent) {
            return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_divider, parent, false));
        }
    }
}
