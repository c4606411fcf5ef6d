/*
 * Hosts the toolkit section. The activity sets a localised title, sends that title as an analytics
 * page view, enables the up arrow and places the toolkit fragment in the holder layout. Any extras
 * in the launching intent are copied into the fragment's arguments, so callers configure the
 * fragment through the intent. Up presses go to the shared navigation helper.
 */
package com.garmerex.arc.hzd.toolkit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.toolkit.fragment.ToolkitFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.LanguageSettings;

/**
 * Holding activity to host the ToolkitFragment
 */
@Views.Injectable
public class ToolkitActivity extends AppCompatActivity
{
    /***********************************************************************************************
     * Life Cycle
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);

        // The title is read directly from the language manager, and the analytics page name below
        // is taken from it.
        setTitle(LanguageSettings.getInstance().getLanguageManager().getValue("_TOOLKIT_SECTION_TITLE"));
        AppConfiguration.getInstance().getAnalyticsManager().sendPage(getTitle().toString());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starting from an empty bundle gives the fragment non-null arguments even when the intent
        // has no extras.
        Bundle args = new Bundle();

        if(getIntent().getExtras() != null)
        {
            args.putAll(getIntent().getExtras());
        }

        Fragment toolkitFragment = Fragment.instantiate(this, ToolkitFragment.class.getName(), args);
        // A fragment restored after recreation is kept, with its saved state.
        if(savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, toolkitFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            // The helper decides where up leads and reports whether it handled the press; other
            // menu items fall through to the default handling.
            return NavigationHelper.handleUpPress(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
