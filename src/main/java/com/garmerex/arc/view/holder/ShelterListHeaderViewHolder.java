/*
 * Shows one line of header text in a list row: the constructor inflates the header layout and
 * keeps its text view, which populateView then fills with the given string.
 */
package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.arc.hfa.R;

public class ShelterListHeaderViewHolder extends ViewHolder<String>
{

    private TextView mTitle;

    public ShelterListHeaderViewHolder(final ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false));

        mTitle = itemView.findViewById(R.id.header);
    }

    @Override
    public void populateView(String header)
    {
        mTitle.setText(header);
    }

}
