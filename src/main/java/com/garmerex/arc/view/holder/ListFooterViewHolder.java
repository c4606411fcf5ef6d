/*
 * Footer row holder whose populateView does nothing, so only its layout shows.
 */
package com.garmerex.arc.view.holder;

import android.view.View;

public class ListFooterViewHolder extends ViewHolder<String> {

    public ListFooterViewHolder(View view) {
        super(view);
    }

    @Override
    public void populateView(String model) {

    }
}
