/*
 * Hosts the shelter list screen by placing a ShelterListFragment in the fragment_holder layout.
 * The action bar's up arrow is turned on, so an up press reaches onOptionsItemSelected, which
 * passes it to NavigationHelper.
 */
package com.garmerex.arc.hzd.shelters;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.shelters.fragment.ShelterListFragment;
import com.garmerex.arc.lib.helper.NavigationHelper;

public class ShelterListActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment_holder layout must contain the R.id.fragment_holder container that the
        // transaction below fills.
        setContentView(R.layout.fragment_holder);

        // Configure the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Shelters");

        // Add the fragment to the activity
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new ShelterListFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Check if the home button (up) has been pressed
        if(item.getItemId() == android.R.id.home)
        {
            // Any item other than home goes to the superclass, so it can still reach the hosted
            // fragment's own handler, such as its refresh item.
            return NavigationHelper.handleUpPress(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
