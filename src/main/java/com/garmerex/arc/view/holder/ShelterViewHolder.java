/*
 * Fills one row of a points-of-interest list. The icon and an optional subtitle are chosen by the
 * model's runtime type. The row's divider is hidden when the view type assigned by the adapter
 * marks it as a footer. The constructor looks up the four child views once, and populateView sets
 * their state again on every bind. Only an ERV whose position has a positive timestamp shows a
 * subtitle: a localised last-seen label followed by the formatted date and time.
 */
package com.garmerex.arc.view.holder;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.arc.hfa.R;

import com.garmerex.arc.controller.adapter.ShelterListAdapter;
import com.garmerex.arc.shelters.model.ERV;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.arc.shelters.model.Shelter;
import com.garmerex.arc.shelters.model.StaticLocation;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

public class ShelterViewHolder extends ViewHolder<PointOfInterest>
{

    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mImage;
    private View divider;

    public ShelterViewHolder(View itemView)
    {
        super(itemView);

        mTitle = itemView.findViewById(R.id.title);
        mSubtitle = itemView.findViewById(R.id.subtitle);
        mImage = itemView.findViewById(R.id.image);
        divider = itemView.findViewById(com.garmerex.alerts.R.id.divider);
    }

    @Override
    public void populateView(PointOfInterest pointOfInterest)
    {
        // Reset here, before the footer check below, because a recycled row may still have its
        // divider hidden from an earlier footer item.
        divider.setVisibility(View.VISIBLE);

        mTitle.setText(pointOfInterest.getName());

        // Hidden by default on every bind; only the ERV branch below can make it visible again.
        mSubtitle.setVisibility(View.GONE);

        if(pointOfInterest instanceof Shelter)
        {
            mImage.setImageResource(com.garmerex.arc.hfa.R.drawable.ic_shelter);
        } else {
            if(pointOfInterest instanceof ERV)
            {
                mImage.setImageResource(com.garmerex.arc.hfa.R.drawable.ic_erv);
                ERV erv = (ERV) pointOfInterest;
                if (erv.getPosition() != null && erv.getPosition().getTimestamp() > 0L) {
                    mSubtitle.setVisibility(View.VISIBLE);
                    StringBuilder builder = new StringBuilder();
                    builder.append(LocalisationHelper.localise("_MAPS_LIST_ERV_LAST_SEEN"));
                    builder.append(" ");
                    // The timestamp is multiplied by 1000 because DateUtils takes epoch
                    // milliseconds, so the stored value is read as seconds; for example,
                    // 1700000000 becomes 1700000000000 ms.
                    builder.append(
                        DateUtils.formatDateTime(
                            mSubtitle.getContext(),
                            erv.getPosition().getTimestamp() * 1000L,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                        )
                    );
                    mSubtitle.setText(builder.toString());
                }
            } else if (pointOfInterest instanceof StaticLocation)
            {
                mImage.setImageResource(com.garmerex.arc.hfa.R.drawable.ic_shelter);
            }
        }

        // Hide the divider for the item type flagged as a footer, ignoring the shelter flag
        if((getItemViewType() & ~ShelterListAdapter.VIEW_TYPE_SHELTER) == ShelterListAdapter.VIEW_TYPE_FOOTER)
        {
            divider.setVisibility(View.GONE);
        }
    }

}
