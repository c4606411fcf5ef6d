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
public class AlertToolbarViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Each method matches one button: onImSafeClicked for the safe button and onAlertHelpClicked
     * for the help button.
     */
    public interface Listener
    {
        void onImSafeClicked();
        void onAlertHelpClicked();
    }

    @Views.InjectView(R.id.im_safe_button)
    private Button imSafeButton;
    /**
     * This uses the same view id as the help button in the empty-state row, and both route taps to
     * onAlertHelpClicked.
     */
    @Views.InjectView(R.id.alerts_help_button)
    private Button alertsHelpButton;

    public AlertToolbarViewHolder(final ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.alerts_toolbar, parent, false));

        LocalisationHelper.localise(itemView);
        Views.inject(this, itemView);
    }

    public void populate(final Listener listener)
    {
        imSafeButton.setVisibility(View.VISIBLE);

        if (listener != null)
        {
            imSafeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onImSafeClicked();
                }
            });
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
            imSafeButton.setOnClickListener(null);
            alertsHelpButton.setOnClickListener(null);
        }
    }
}
