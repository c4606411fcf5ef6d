package com.garmerex.storm.ui.view.holder;

import android.view.ViewGroup;

/**
 * Makes the view holder of one kind of row; created by class name, so it needs a no-arg
 * constructor.
 */
public abstract class ViewHolderFactory {
    public abstract ViewHolder createViewHolder(ViewGroup parent);
}
