/*
 * Shows the first sign-up screen. Its continue button records a tutorial-start analytics event,
 * opens the tutorial and closes the host activity. The layout is inflated, injected and localised
 * once in onCreateView, and the injection also binds the click handler.
 */
package com.garmerex.arc.hzd.signup.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.signup.TutorialActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Controller for the start screen during sign up
 */
@Views.Injectable
public class SignupStartFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*
         * Inflate Views
         */
        final View rootView = inflater.inflate(R.layout.signup_start_view, container, false);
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
        /*
         * Track this event
         */
        AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Tutorial", "Begin set-up");

        /*
         * Begin the contextual examples
         */
        Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);

        // The tutorial gets no extras from this screen, unlike the upgrade screen, which forwards
        // its arguments.
        startActivity(tutorialIntent);

        // Finishing the host means back from the tutorial does not return to this start screen.
        getActivity().finish();
    }
}
