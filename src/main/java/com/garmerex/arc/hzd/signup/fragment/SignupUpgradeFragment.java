/*
 * Shows the upgrade variant of the sign-up start screen. Continue records the same tutorial-start
 * analytics event as the normal start screen, opens the tutorial with this fragment's arguments
 * copied in, and closes the host activity. This fragment's arguments are expected to be set,
 * because they are passed straight on to the tutorial.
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
 * Controller for the upgrade screen during sign up
 */
@Views.Injectable
public class SignupUpgradeFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*
         * Inflate Views
         */
        final View rootView = inflater.inflate(R.layout.signup_upgrade_view, container, false);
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
        // Copies every argument given to this fragment into the tutorial intent, so the tutorial
        // receives whatever the upgrade path supplied.
        tutorialIntent.putExtras(getArguments());

        startActivity(tutorialIntent);

        // Closing the host keeps back navigation from landing on this screen again.
        getActivity().finish();
    }
}
