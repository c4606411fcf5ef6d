package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hfa.R;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * View holder for the Flickr image disclaimer
 */
public class FlickrDisclaimerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Constructor for a new {@link FlickrDisclaimerViewHolder}
     * @param parent The parent view group
     */
    public FlickrDisclaimerViewHolder(ViewGroup parent) {
        // Text in the inflated layout is localised once here, since this holder has no bind step.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.flickr_disclaimer, parent, false));
        LocalisationHelper.localise(itemView);
    }
}
