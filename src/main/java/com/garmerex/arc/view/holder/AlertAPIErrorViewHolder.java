/*
 * Shows a list row for a failed alerts load, with a refresh button that forwards taps to a
 * Listener. The constructor inflates the row, localises its text and binds the button field.
 * populate must then run to attach the click handler.
 */
package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class AlertAPIErrorViewHolder extends RecyclerView.ViewHolder
{
    /**
     * This callback is what populate wires to the refresh button, once per tap.
     */
    public interface Listener
    {
        void onRefreshAlertsClicked();
    }

    @Views.InjectView(R.id.refresh_alerts_button)
    private Button refreshAlertsButton;

    public AlertAPIErrorViewHolder(final ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_api_error, parent, false));

        LocalisationHelper.localise(itemView);
        Views.inject(this, itemView);
    }

    public void populate(final Listener listener)
    {
        refreshAlertsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onRefreshAlertsClicked();
            }
        });
    }
}
