/*
 * Lists shelter points of interest in a pull-to-refresh RecyclerView and opens
 * SheltersDetailActivity for a tapped item. The data lives in the PointsOfInterestManager
 * singleton. onRefresh asks it to update, and both the success and failure callbacks call
 * populateList, which copies the manager's shelters into the adapter. The adapter wraps a
 * ShelterListAdapter in a HeaderViewRecyclerAdapter, and one help header is added on the first
 * population. checkRecyclerEmpty swaps the list for the no-shelters view based on the wrapped
 * adapter's count, which leaves out that header.
 */
package com.garmerex.arc.hzd.shelters.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.arc.controller.adapter.OnItemClickListener;
import com.garmerex.arc.controller.adapter.ShelterListAdapter;
import com.garmerex.arc.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.shelters.SheltersDetailActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.shelters.manager.PointsOfInterestManager;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.List;

public class ShelterListFragment extends Fragment implements OnItemClickListener<PointOfInterest>, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * The views are found in onCreateView, but the adapter is only created in onActivityCreated.
     * Anything that reads the adapter must therefore run after that.
     */
    private RecyclerView mList;
    private HeaderViewRecyclerAdapter<ShelterListAdapter> adapter;

    private View noSheltersView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.shelters_list, container, false);

        mList = view.findViewById(R.id.recycler_view);

        noSheltersView = view.findViewById(R.id.no_shelters);
        // This help link and the list header both lead to launchNoSheltersHelp.
        view.findViewById(R.id.no_shelters_help).setOnClickListener(this);

        // Setup the refresh control
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Pulling down calls onRefresh on this fragment, the same path the refresh menu item
        // takes.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.arc_red);

        LocalisationHelper.localise(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This lets onCreateOptionsMenu add the refresh item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Item clicks on the wrapped adapter come back to onItemClicked with the tapped shelter.
        adapter = new HeaderViewRecyclerAdapter<>(new ShelterListAdapter());
        adapter.getWrappedAdapter().setOnItemClickListener(this);

        mList.setAdapter(adapter);
        // The adapter starts with no items, so the first checkRecyclerEmpty below shows the
        // no-shelters view until an update finishes.
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Check if we should show the no shelters view
        checkRecyclerEmpty();

        // Load the points of interest to show
        onRefresh();
    }


    @Override
    public void onRefresh()
    {
        // Show the refreshing indicator
        swipeRefreshLayout.setRefreshing(true);

        // Request an update of the point of interest data
        PointsOfInterestManager.getInstance().update(getActivity(), new PointsOfInterestManager.OnUpdateListener()
        {
            @Override
            public void onUpdate()
            {
                // Set the refresh status to false
                swipeRefreshLayout.setRefreshing(false);

                // Populate the list
                populateList();
            }

            @Override
            public void onUpdateFailed()
            {
                // The error message appears only while the fragment is visible. The indicator
                // reset and populateList still run either way.
                if(isVisible())
                {
                    ViewUtils.displayMessage(noSheltersView, LocalisationHelper.localise("_MAPS_ALERT_ERRORLOADING_TITLE"), false);
                }

                // Set the refresh status to false
                swipeRefreshLayout.setRefreshing(false);

                // Show what is held: the last fetch or the cache read at start
                populateList();
            }
        });
    }

    /**
     * Checks if the shelter list is empty and shows the no shelters view if relevant
     */
    private void checkRecyclerEmpty()
    {
        // Only the wrapped adapter is counted, so the header alone never keeps the list visible.
        // For example, zero shelters plus the header hides the list and shows the empty view.
        if(adapter.getWrappedAdapter().getItemCount() == 0)
        {
            mList.setVisibility(View.GONE);
            noSheltersView.setVisibility(View.VISIBLE);
        }
        else
        {
            mList.setVisibility(View.VISIBLE);
            noSheltersView.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the list using the shelters stored in the manager
     */
    public void populateList()
    {
        // Populate the list with locations
        List<PointOfInterest> sheltersList = PointsOfInterestManager.getInstance().getShelterPointsOfInterest();

        // The manager's current list replaces the adapter's items wholesale on each call.
        adapter.getWrappedAdapter().setItems(sheltersList);
        adapter.getWrappedAdapter().notifyDataSetChanged();

        // The header is added once. Later calls see a header count of 1 and skip this block.
        if(adapter.getHeaderCount() == 0)
        {
            final View header = LayoutInflater.from(mList.getContext()).inflate(R.layout.shelter_list_item, mList, false);
            ((TextView)header.findViewById(R.id.title)).setText(LocalisationHelper.localise("_MAPS_LIST_NO_SHELTERS"));
            // The row reuses the shelter list item layout with its image and divider hidden, so it
            // shows only the localised title.
            header.findViewById(R.id.image).setVisibility(View.GONE);
            header.findViewById(R.id.divider).setVisibility(View.GONE);

            header.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    launchNoSheltersHelp();
                }
            });

            adapter.addHeaderView(header);
        }

        // Check if we should show the no shelters view
        checkRecyclerEmpty();
    }

    @Override
    public void onItemClicked(int position, PointOfInterest object)
    {
        // The shelter goes under the key "shelter", which ShelterDetailsFragment reads from the
        // intent extras.
        if(object != null)
        {
            Intent intent = new Intent(getActivity(), SheltersDetailActivity.class);
            intent.putExtra("shelter", object);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.no_shelters_help)
        {
            launchNoSheltersHelp();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first removes any items already in the menu, so only the refresh item is added.
        menu.clear();
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Check which menu item has been selected
        if(item.getItemId() == R.id.action_refresh)
        {
            // Refresh has been pressed
            onRefresh();

            // Returning true consumes the event, so the superclass is not asked to handle refresh.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void launchNoSheltersHelp()
    {
        MainApplication.launchNamedStormPage(getActivity(), "no_shelters");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser)
        {
            try
            {
                // Each time the fragment becomes visible to the user, a "Shelters" page view is
                // sent. Any exception from the analytics call is printed and swallowed, so it
                // cannot interrupt the visibility change.
                AppConfiguration.getInstance().getAnalyticsManager().sendPage("Shelters");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
