/*
 * Drives the first step of adding a first location during sign-up. Continue opens the location
 * search for a result, and Skip moves straight on to the critical alert notice and closes the
 * host. A successful search result is routed back through the skip handler, so both choices leave
 * this screen by the same path. REQUEST_ADD_LOCATION ties the launched search to the result check.
 */
package com.garmerex.arc.hzd.signup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.SearchLocationActivity;
import com.garmerex.arc.hzd.signup.CriticalAlertNoticeActivity;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Controller for the add location screen during add first location
 */
@Views.Injectable
public class AddFirstLocationFragment extends Fragment
{
    /**
     * Matched in onActivityResult so that only results from the search launched here move the flow
     * on.
     */
    private static final int                            REQUEST_ADD_LOCATION = 1;

    @Views.InjectView(R.id.continue_button)             private Button      continueButton;
    @Views.InjectView(R.id.description)                 private TextView    description;
    @Views.InjectView(R.id.skip_button)                 private TextView    skipButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*
         * Inflate Views
         */
        final View rootView = inflater.inflate(R.layout.signup_add_location_view, container, false);
        Views.inject(this, rootView);

        LocalisationHelper.localise(rootView);

        return rootView;
    }

    /***********************************************************************************************
     * Events
     **********************************************************************************************/

    @Views.OnClick(R.id.continue_button)
    public void onContinueButtonClick(@SuppressWarnings("unused") View continueButton)
    {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("is_first_location", true);
        // Started for a result so that a finished search can advance the flow. The boolean extra
        // tells the search that this is the first location.
        startActivityForResult(intent, REQUEST_ADD_LOCATION);
    }

    @Views.OnClick(R.id.skip_button)
    public void onSkipButtonClick(@SuppressWarnings("unused") View skipButton)
    {
        /*
         * Continue the flow
         */
        Intent intent = new Intent(getActivity(), CriticalAlertNoticeActivity.class);

        /*
         * Start activity
         */
        startActivity(intent);
        // Finishing after the launch removes this screen, so pressing back from the notice does
        // not return here.
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks must pass. A cancelled search, or any other request code, leaves the user
        // here to try again or skip.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_LOCATION)
        {
            // Reuses the skip path to continue the flow; the handler ignores the view it is
            // passed.
            onSkipButtonClick(skipButton);
        }
    }
}
