/*
 * Binds a subheading row that shows a heading text and a count of monitored locations, using the
 * same subheading layout as the alerts row. Views.inject fills both annotated fields in the
 * constructor, and populateView picks a singular or a plural localised string for the count.
 */
package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;

@Views.Injectable
public class SubheadingLocationsViewHolder extends RecyclerView.ViewHolder
{
    @Views.InjectView(R.id.subheading)
    private TextView subheading;

    @Views.InjectView(R.id.description)
    private TextView numberOfLocations;

    public SubheadingLocationsViewHolder(ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.subheading, parent, false));
        Views.inject(this, itemView);
    }

    public void populateView(String textForSubheading, int numOfLocationsForArea)
    {
        subheading.setText(textForSubheading);

        // Only exactly one takes the singular key; every other count, including zero and negative
        // values, takes the plural key.
        if(numOfLocationsForArea == 1)
        {
            // Unlike the alerts row, the count is not joined to the label here: it goes to the
            // localiser as a Mapping named LOCATIONS.
            Mapping mapping = new Mapping("LOCATIONS", Integer.valueOf(numOfLocationsForArea));
            String textForNumber = LocalisationHelper.localise("_MONITORED_LOCATIONS_COUNT_TITLE", mapping);
            numberOfLocations.setText(textForNumber);

        } else {

            Mapping mapping = new Mapping("LOCATIONS", Integer.valueOf(numOfLocationsForArea));
            String textForNumberPlural = LocalisationHelper.localise("_MONITORED_LOCATIONS_COUNT_TITLE_PLURAL", mapping);
            numberOfLocations.setText(textForNumberPlural);

        }

    }
}
