package com.garmerex.arc.hzd.shelters;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.shelters.fragment.ShelterMapSettingsFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Hosts a ShelterMapSettingsFragment in the shared fragment holder layout, with a localised title
 * and an up arrow.
 */
public class ShelterMapSettingsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the fragment transaction, because the transaction looks
        // up R.id.fragment_holder in it.
        setContentView(R.layout.fragment_holder);

        // Configure the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LocalisationHelper.localise("_MAP_SETTINGS_TITLE"));

        // Add the fragment to the activity; a recreated one gets its own back, with the choices made
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new ShelterMapSettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Check if the home button (up) has been pressed
        if(item.getItemId() == android.R.id.home)
        {
            // The helper's result becomes this method's return value, so it decides whether the up
            // press counts as consumed.
            return NavigationHelper.handleUpPress(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
