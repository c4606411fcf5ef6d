/*
 * Shows the empty-state row of the alerts list: an underlined help button whose taps go to the
 * toolbar's Listener. The constructor inflates, localises and binds the button, then adds the
 * underline. populate installs or clears the click handler on each bind.
 */
package com.garmerex.arc.view.holder;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class AlertEmptyStateViewHolder extends RecyclerView.ViewHolder
{
    @Views.InjectView(R.id.alerts_help_button)
    private Button alertsHelpButton;

    public AlertEmptyStateViewHolder(final ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_empty_state, parent, false));

        LocalisationHelper.localise(itemView);
        Views.inject(this, itemView);

        // OR-ing the underline flag into the current flags keeps any paint flags the button
        // already has.
        alertsHelpButton.setPaintFlags(alertsHelpButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void populate(final AlertToolbarViewHolder.Listener listener)
    {
        if (listener != null)
        {
            alertsHelpButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onAlertHelpClicked();
                }
            });
        }
        else
        {
            // Clearing the handler stops a recycled row from calling a listener passed in an
            // earlier bind.
            alertsHelpButton.setOnClickListener(null);
        }
    }
}
