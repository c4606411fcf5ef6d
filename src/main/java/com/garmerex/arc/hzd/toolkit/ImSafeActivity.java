package com.garmerex.arc.hzd.toolkit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.toolkit.fragment.ImSafeFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Holding activity to host the ImSafeFragment
 */
public class ImSafeActivity extends AppCompatActivity
{
    /***********************************************************************************************
     * Life Cycle
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);

        setTitle(LocalisationHelper.localise("_IMSAFE_NAVIGATION_TITLE"));
        AppConfiguration.getInstance().getAnalyticsManager().sendPage(getTitle().toString());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fresh bundle is used so that an intent without extras still gives the fragment a
        // non-null, empty argument bundle.
        Bundle args = new Bundle();

        if(getIntent().getExtras() != null)
        {
            args.putAll(getIntent().getExtras());
        }

        // The fragment is built on every create, but it is only used on a first start.
        Fragment imSafeFragment = Fragment.instantiate(this, ImSafeFragment.class.getName(), args);
        // Only a first start adds the fragment; after a configuration change the restored one is
        // kept.
        if(savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, imSafeFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            // Up navigation is delegated to the shared helper, whose return value tells the
            // framework whether the press was handled.
            return NavigationHelper.handleUpPress(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
