/*
 * Shows a switch that turns tracking of the current location on or off. The constructor inflates
 * the layout, injects the switch and localises the row's text. populate then sets the switch from
 * the tracked location's options and reports later user changes through the Listener.
 */
package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class TrackCurrentLocationViewHolder extends RecyclerView.ViewHolder
{
    @Views.InjectView(R.id.track_location_switch)
    private CompoundButton trackSwitch;

    public TrackCurrentLocationViewHolder(ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_current_location_toggle, parent, false));
        Views.inject(this, itemView);
        LocalisationHelper.localise(itemView);
    }

    public void populate(MonitoredLocation trackedLocation, final Listener listener)
    {
        // Stop receiving callbacks whilst we're populating the view
        this.trackSwitch.setOnCheckedChangeListener(null);

        // A null location or null options both count as not tracked, so the switch shows as off.
        this.trackSwitch.setChecked(trackedLocation != null && trackedLocation.getOptions() != null && trackedLocation.getOptions().isTracked());

        // Attached only after setChecked so that the line above fires no callback; each populate
        // replaces the listener, so only the latest one receives changes.
        this.trackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                listener.onTrackingRequested(isChecked);
            }
        });
    }

    public interface Listener
    {
        public void onTrackingRequested(boolean enabled);
    }
}
