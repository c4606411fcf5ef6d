/*
 * Shows one shelter's details by placing a ShelterDetailsFragment in a collapsing-toolbar layout.
 * The fragment reads the shelter from this activity's intent and installs its own toolbar, and up
 * presses are passed to NavigationHelper.
 */
package com.garmerex.arc.hzd.shelters;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.shelters.fragment.ShelterDetailsFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;

public class SheltersDetailActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder_collapsing);
        // The platform getFragmentManager is used rather than the support one because
        // ShelterDetailsFragment extends android.app.Fragment.
        getFragmentManager().beginTransaction().replace(R.id.fragment_holder, new ShelterDetailsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Check if the home button (up) has been pressed
        if(item.getItemId() == android.R.id.home)
        {
            return NavigationHelper.handleUpPress(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
