/*
 * Binds a subheading row that shows a heading text and an alert count. The constructor inflates
 * the shared subheading layout and uses Views.inject to fill both annotated fields before
 * populateView uses them.
 */
package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class SubheadingAlertsViewHolder extends RecyclerView.ViewHolder
{
    @Views.InjectView(R.id.subheading)
    private TextView subheading;

    @Views.InjectView(R.id.description)
    private TextView numberOfAlerts;

    public SubheadingAlertsViewHolder(ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.subheading, parent, false));
        Views.inject(this, itemView);
    }

    public void populateView(String textForSubheading, int numberOfAlertsForArea)
    {
        subheading.setText(textForSubheading);
        // The number comes first, then a space and the localised label, so 3 gives "3 " followed
        // by the label; with no locale passed, the digits follow the default locale.
        String textForNumber = String.format("%d %s", numberOfAlertsForArea, LocalisationHelper.localise("_ALERT_GROUP_COUNT_TITLE"));
        numberOfAlerts.setText(textForNumber);
    }
}
