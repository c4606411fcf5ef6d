/*
 * Tells the user that their monitored places were carried over. After the host activity is
 * created, it counts the current user's locations whose options are not tracked and puts that
 * count into the title sentence. The layout must already be inflated and injected, because the
 * title field is written in onActivityCreated.
 */
package com.garmerex.arc.hzd.signup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Screen explaining that user places have been automatically transferred
 */
@Views.Injectable
public class TutorialTransferFragment extends Fragment
{
    /**
     * Taken from the app configuration when the fragment is constructed, then reused to read the
     * current user.
     */
    private UserManager userManager = AppConfiguration.getInstance().getUserManager();

    @Views.InjectView(R.id.title)                   private TextView    title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*
         * Inflate Views
         */
        final View rootView = inflater.inflate(R.layout.tutorial_transfer_view, container, false);
        Views.inject(this, rootView);

        LocalisationHelper.localise(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        MonitoredLocation[] locations = userManager.getUser().getLocations();

        // Each untracked location adds one. For example, three locations of which one is tracked
        // give a count of 2; no locations give 0.
        int untracked = 0;
        for(MonitoredLocation location : locations)
        {
            untracked += location.getOptions().isTracked() ? 0 : 1;
        }

        title.setText("We've transferred your " + untracked + " monitored places.");
    }
}
