/*
 * Shows a geocoded Address as a title line, plus an optional second line built from the remaining
 * address lines.
 */
package com.garmerex.arc.view.holder;

import android.location.Address;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.util.Views;

@Views.Injectable
public class LocationResultHolder extends Holder<Address> {
    @Views.InjectView(R.id.address)
    private TextView address;

    @Views.InjectView(R.id.title)
    private TextView title;

    public LocationResultHolder(View view) {
        super(view);
    }

    @Override
    public void populate(Address address) {
        // Hidden first so a recycled view does not keep the previous address; shown again only
        // when there is text.
        this.address.setVisibility(View.GONE);
        title.setText(address.getAddressLine(0));

        StringBuilder addressBuffer = new StringBuilder();
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            if (addressBuffer.length() > 0) {
                addressBuffer.append(", ");
            }

            addressBuffer.append(address.getAddressLine(i));
        }

        if (!TextUtils.isEmpty(addressBuffer)) {
            this.address.setText(addressBuffer);
            this.address.setVisibility(View.VISIBLE);
        }
    }
}
