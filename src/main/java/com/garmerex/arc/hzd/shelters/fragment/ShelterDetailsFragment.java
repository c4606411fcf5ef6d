/*
 * Displays one shelter or ERV point of interest: its name, its address, a small fixed map with a
 * marker and, for an ERV, a card listing its resources. The shelter is read from saved state, or
 * else from the host activity's intent extras, under the key "shelter". If neither holds one, the
 * activity is finished. Views are injected in onViewCreated and filled in onActivityCreated. A map
 * tap opens MapDetailActivity with a shared-element transition, the directions button opens a maps
 * URL, and the share item sends the address as text. An ERV with a position but no address first
 * shows its coordinates, then a reverse geocode may replace them.
 */
package com.garmerex.arc.hzd.shelters.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.garmerex.alerts.util.AddressFormatter;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.MapDetailActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.shelters.api.ErvResourcesResponseHandler;
import com.garmerex.arc.shelters.api.SheltersApiManager;
import com.garmerex.arc.shelters.model.Address;
import com.garmerex.arc.shelters.model.ERV;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.arc.shelters.model.Resource;
import com.garmerex.arc.view.UnRotatableProgressDialog;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

@Views.Injectable
public class ShelterDetailsFragment extends Fragment implements View.OnClickListener
{

    /**
     * Set in onActivityCreated before any other use. Later callbacks read it without a null check,
     * relying on the early return there.
     */
    private PointOfInterest mShelter;

    /**
     * These annotated fields are filled by Views.inject(this, view) in onViewCreated, from the
     * matching view ids.
     */
    @Views.InjectView(R.id.collapsing_toolbar)
    protected CollapsingToolbarLayout collapsingToolbarLayout;

    @Views.InjectView(R.id.toolbar)
    protected Toolbar toolbar;

    @Views.InjectView(R.id.name)
    private TextView name;

    @Views.InjectView(R.id.shelters_details_address)
    private TextView sheltersDetailsAddress;

    @Views.InjectView(R.id.resources_card)
    private ViewGroup resourcesCard;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the
        // share item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.shelters_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated touches any injected field; otherwise name, toolbar
        // and the rest are still null.
        Views.inject(this, view);
        LocalisationHelper.localise(view);

        // Both views route to the one onClick, which tells them apart by id.
        view.findViewById(R.id.map_click).setOnClickListener(this);
        view.findViewById(R.id.directions).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Extract the arguments
        if(savedInstanceState != null && savedInstanceState.containsKey("shelter") && savedInstanceState.get("shelter") != null)
        {
            mShelter = (PointOfInterest) savedInstanceState.get("shelter");
        }
        else if(getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("shelter") && getActivity().getIntent().getExtras().get("shelter") != null)
        {
            mShelter = (PointOfInterest) getActivity().getIntent().getExtras().get("shelter");
        }

        // Validate the requested shelter
        if(mShelter == null)
        {
            // finish() does not stop this method, so the return keeps the code below from using a
            // null shelter.
            getActivity().finish();
            return;
        }

        // The toolbar becomes the action bar only when the host is an AppCompatActivity. #00FFFFFF
        // has alpha 00, so the expanded title is invisible and the shelter name shows only once
        // the toolbar collapses.
        if(getActivity() instanceof AppCompatActivity)
        {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

            // Show the back arrow
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Now do the collapsing layout
            collapsingToolbarLayout.setTitle(mShelter.getName());
            // title color transparent
            collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
        }

        // Add a MapFragment to the desired view
        final MapFragment mapFragment = new MapFragment();
        // The map is added before the position check, so header_map holds a map either way. Only a
        // shelter with a position gets the marker and camera move below.
        getFragmentManager().beginTransaction().replace(R.id.header_map, mapFragment).commit();

        // Set the name
        name.setText(mShelter.getName());

        // Setup the address
        setupAddress();

        // The resource request is asynchronous, so the resources card fills in later, if at all.
        if(mShelter instanceof ERV)
        {
            getErvResources();
        }

        // Check if the shelter has a location - only show the map if we have one
        if(mShelter.getLatLng() != null)
        {
            // The marker options are built now and captured by the callback, which runs once the
            // map is ready.
            final MarkerOptions options = new MarkerOptions();
            options.position(mShelter.getLatLng());
            options.title(mShelter.getName());

            mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    // With gestures off, the header map stays fixed on the marker at zoom 10.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);

                    googleMap.addMarker(options);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mShelter.getLatLng(), 10f));
                }
            });
        }
        else
        {
            // Show an error to the user
            ViewUtils.displayMessage(getView(), LocalisationHelper.localise("_SHELTER_DETAIL_LOCATION_ERROR"), false);
        }
    }

    /**
     * Picks one of three cases. A stored address with non-empty text is shown over several lines.
     * An ERV with no address but a position shows "last seen" with its coordinates and starts a
     * reverse geocode. Anything else hides the field.
     */
    private void setupAddress()
    {
        final Address address = mShelter.getAddress();
        if(address == null)
        {
            // For example, latitude 51.5 and longitude -0.12 give the localised last-seen text
            // followed by "51.5, -0.12", since %s prints each double with Double.toString.
            if(mShelter instanceof ERV && mShelter.getLatLng() != null)
            {
                // Get the address of the Lat Lng
                sheltersDetailsAddress.setText(String.format("%s %s, %s", LocalisationHelper.localise("_MAPS_LIST_ERV_LAST_SEEN"), mShelter.getLatLng().latitude, mShelter.getLatLng().longitude));
                sheltersDetailsAddress.setVisibility(View.VISIBLE);

                // The dialog stays up while the lookup runs. Success, failure and a dismissal by
                // the user all end with it dismissed.
                final Activity activity = getActivity();
                final UnRotatableProgressDialog dialog = new UnRotatableProgressDialog(activity);
                dialog.show(activity);

                // results(1) asks for at most one match, and only the first element is read.
                final GeocodingTask task = Bearing.with(getActivity())
                        .geocode(mShelter.getLatLng().latitude, mShelter.getLatLng().longitude)
                        .results(1)
                        .listen(new GeocodingTask.Listener()
                        {
                            @Override
                            public void onSuccess(List<android.location.Address> addresses)
                            {
                                dialog.dismiss();

                                if(addresses != null && !addresses.isEmpty())
                                {
                                    // The coordinate text is replaced only when a match comes
                                    // back; a null or empty list leaves the coordinates shown.
                                    sheltersDetailsAddress.setText(LocalisationHelper.localise("_MAPS_LIST_ERV_LAST_SEEN") + " " + new AddressFormatter(addresses.get(0)).includeAllLines().build());
                                }
                            }

                            @Override
                            public void onFailure()
                            {
                                // On failure the coordinate text set earlier stays on screen.
                                dialog.dismiss();
                            }
                        })
                        .start();

                // Cancel the lookup if the dialog is dismissed
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // The listener is attached after start() because it needs the task that
                        // start() returns.
                        task.cancel(true);
                    }
                });
            }
            else
            {
                // Remove the address field if we don't have an address
                sheltersDetailsAddress.setVisibility(View.GONE);
            }
        }
        else
        {
            // Address lines are joined with newlines. If the result is empty, the field is hidden
            // rather than shown blank.
            String addressString = address.toString("\n");

            if(!TextUtils.isEmpty(addressString))
            {
                sheltersDetailsAddress.setText(addressString);
                sheltersDetailsAddress.setVisibility(View.VISIBLE);
            }
            else
            {
                sheltersDetailsAddress.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view)
    {
        // A map tap on a shelter with no position matches neither branch and does nothing.
        // Directions without a position shows an error instead.
        if(view.getId() == R.id.map_click && mShelter.getLatLng() != null)
        {
            final Intent intent = new Intent(getActivity(), MapDetailActivity.class);
            // MapDetailActivity receives the whole shelter under the key "extra", not "shelter".
            intent.putExtra("extra", mShelter);

            // Create the view options for the animation
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), getView().findViewById(R.id.header_map), "transition_map");
            // header_map and the name "transition_map" form the shared-element pair. The started
            // activity needs a view with the same transition name for the animation to link them.
            ActivityCompat.startActivity(getActivity(), intent, optionsCompat.toBundle());
        }
        else if(view.getId() == R.id.directions)
        {
            if(mShelter.getLatLng() != null)
            {
                startDirectionsActivity(mShelter.getLatLng());
            }
            else
            {
                // Show an error to the user
                ViewUtils.displayMessage(getView(), LocalisationHelper.localise("_SHELTER_DETAIL_DIRECTIONS_ERROR"), true);
            }
        }
    }


    private void startDirectionsActivity(LatLng latLng)
    {
        // The destination goes in daddr as "lat,lng"; for example, 51.5 and -0.12 give
        // daddr=51.5,-0.12.
        String uri = "http://maps.google.com/maps?daddr=" + latLng.latitude + "," + latLng.longitude;

        // Show a toast to the user indicating that a link is being opened in the browser
        AppConfiguration.createOpeningLinkInBrowserToast(name.getContext());

        // ACTION_VIEW on an http URI lets the system choose which installed app opens it.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The share menu is inflated only into an empty menu, so if items are already present, no
        // share item is added.
        if(menu.size() == 0)
        {
            inflater.inflate(R.menu.menu_share, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_share)
        {
            // Create the intent and set the properties
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            // Add the share message to the intent
            final Address address = mShelter.getAddress();
            // The text is the localised message, a newline, then the address joined with ", ".
            // With no address, the text ends after the newline.
            intent.putExtra(Intent.EXTRA_TEXT, LocalisationHelper.localise("_SHELTER_DETAIL_SHAREMESSAGE") + "\n" + (address != null ? address.toString(", ") : ""));
            intent.setType("text/plain");

            // Allow the user to choose what they share with
            startActivity(Intent.createChooser(intent, LocalisationHelper.localise("_SHELTER_DETAIL_SHARE_TITLE")));
        }

        // The share branch does not return true, so the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    private void getErvResources()
    {
        // The resources are fetched by shelter id, and only this handler's onFinish acts on the
        // result.
        SheltersApiManager.getInstance().getErvResources(mShelter.getId(), new ErvResourcesResponseHandler()
        {
            @Override
            public void onFinish()
            {
                // onFinish runs whether or not the request succeeded; a null or empty list, or a
                // screen already left, leaves the card untouched.
                super.onFinish();

                // This calls the handler's own getResources, which returns the resource list. The
                // fragment's Android getResources is not called here, because the anonymous
                // class's member is found first.
                final List<Resource> resourceList = getResources();

                // getActivity() is null once the fragment is detached, so a late response after
                // leaving the screen is ignored.
                if(resourceList != null && resourceList.size() > 0 && getActivity() != null)
                {
                    for(Resource resource : resourceList)
                    {
                        // Each row is inflated with a null parent, so the layout params in its XML
                        // are not applied, and addView gives it the card's defaults.
                        final View view = LayoutInflater.from(ShelterDetailsFragment.this.getActivity()).inflate(R.layout.erv_resources_list_item, null, false);
                        ((TextView)view.findViewById(R.id.name)).setText(resource.getName());
                        resourcesCard.addView(view);
                    }

                    // The card becomes visible only after at least one row has been added.
                    resourcesCard.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
