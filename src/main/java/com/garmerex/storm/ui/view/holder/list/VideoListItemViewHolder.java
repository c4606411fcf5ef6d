package com.garmerex.storm.ui.view.holder.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.model.list.VideoListItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A video row: shown as a list row; a tap plays its first video.
 */
public class VideoListItemViewHolder extends ListItemViewHolder {
    public VideoListItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {
        if (model instanceof VideoListItem && ((VideoListItem) model).getVideos() != null
                && !((VideoListItem) model).getVideos().isEmpty()) {
            openLink(view, model, ((VideoListItem) model).getVideos().get(0));
        } else {
            super.onClick(view);
        }
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public VideoListItemViewHolder createViewHolder(ViewGroup parent) {
            return new VideoListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_list_item, parent, false));
        }
    }
}
