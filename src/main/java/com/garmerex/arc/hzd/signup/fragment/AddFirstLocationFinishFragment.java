/*
 * Builds the closing screen of the add-first-location flow. Once the host activity exists, this
 * screen asks it for the chosen radius, has it add the location, and shows the returned location's
 * name in the title. The host must be an AddPeopleActivity, because both calls cast to it.
 * onCreateView inflates, injects and localises the views first, so the title field is set before
 * onActivityCreated writes to it.
 */
package com.garmerex.arc.hzd.signup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.AddPeopleActivity;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Controller for the final screen during add first location
 */
@Views.Injectable
public class AddFirstLocationFinishFragment extends Fragment
{
    @Views.InjectView(R.id.continue_button)         private Button      continueButton;
    @Views.InjectView(R.id.title)                   private TextView    title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*
         * Inflate Views
         */
        final View rootView = inflater.inflate(R.layout.signup_finish_add_location_view, container, false);
        // Fills the annotated fields from this layout; without this, title would still be null
        // when onActivityCreated sets its text.
        Views.inject(this, rootView);

        LocalisationHelper.localise(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        /*
         * Get the radius from the activity and create the location
         */
        int radiusMiles = ((AddPeopleActivity)getActivity()).getRadiusMiles();
        // The add call runs each time this callback runs. The returned location gives the title
        // its name: a location named "Home" gives "Home " followed by the localised added-title
        // text.
        MonitoredLocation monitoredLocation = ((AddPeopleActivity)getActivity()).addLocationToAPI(radiusMiles);

        /*
         * Update the title to match the location name
         */
        title.setText(String.format("%s %s", monitoredLocation.getName(), LocalisationHelper.localise("_STARTUP_LOCATIONADDED_TITLE")));
    }

    /***********************************************************************************************
     * Events
     **********************************************************************************************/

    @Views.OnClick(R.id.continue_button)
    public void onContinueButtonClick(@SuppressWarnings("unused") View continueButton)
    {
        // Closing the host activity ends the whole flow rather than just removing this screen.
        getActivity().finish();
    }
}
