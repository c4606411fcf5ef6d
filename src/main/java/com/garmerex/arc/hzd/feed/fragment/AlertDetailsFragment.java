/*
 * Shows one hazard alert in a collapsing-toolbar screen: its type, place, time, description and
 * map, the user's affected monitored location with linked contacts, and a share intent. The alert
 * passed in the arguments is drawn at once by setContent, then loadFromApi replaces it with a
 * cached copy or with the API result delivered through handleResponse, and each replacement
 * redraws the whole screen through setContent. A NotificationAlert is treated as a placeholder:
 * only the progress view is shown until full details arrive, and handleError shows the error view
 * only in that state or when no alert exists. The fragment is registered on the event bus between
 * onActivityCreated and onDestroy, so a locally saved monitored location also triggers a redraw.
 * Calling a contact goes through a CALL_PHONE permission check that shows one of two dialogs and
 * places no call when the permission is missing.
 */
package com.garmerex.arc.hzd.feed.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmerex.alerts.constant.AlertConstants;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.arc.controller.adapter.map.ShakeMapOverlayAdapter;
import com.garmerex.arc.controller.handler.AlertDetailsResponseHandler;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.MapDetailActivity;
import com.garmerex.arc.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.CacheHelper;
import com.garmerex.arc.lib.manager.ContactManager;
import com.garmerex.arc.lib.manager.FlickrAPIManager;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.AlertMedia;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.lib.util.DateUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.garmerex.sharedclasses.error.ResponseError;
import com.garmerex.sharedclasses.handler.Response;
import com.garmerex.sharedclasses.manager.ResponseManager;
import com.garmerex.sharedclasses.util.DistanceTextUtils;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormStaticFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.image.FlickrImage;
import com.nostra13.universalimageloader.image.ImageServiceOptions;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * Presents the details for an alert along with the option to view the affected location on the map
 *
 *
 * Supported parameters:
 * - "alert": The {@link Alert} to show. Required.
 * - "should_find_affected_location": Whether an affected location should be found. Optional, defaults to true.
 *
 */

@Views.Injectable
public class AlertDetailsFragment extends Fragment implements Response
{

    /**
     * Request code for the location edit screen; onActivityResult acts only on this code, so
     * results for REQUEST_PERMISSION_SETTING are ignored.
     */
    private static final int REQUEST_EDIT_LOCATION = 1;
    /**
     * The value is a pixel width measured with a default TextPaint, not a character count, so how
     * much text survives depends on the glyph widths.
     */
    private static final int ALERT_DESCRIPTION_SIZE = 800;              // Width the collapsed description is ellipsized to

    /**
     * Starts as the "alert" argument and is replaced by the cached or API copy; setContent and
     * updateShareIntent always read this field, not the argument.
     */
    protected Alert                                                         alert;
    /**
     * First entry of AlertUtils.findAffectedLocations, or null; setContent recomputes it on every
     * call, so a value set by onActivityResult lasts only until the next redraw.
     */
    protected MonitoredLocation                                             affectedLocation;
    /**
     * Created in onActivityCreated before setContent runs, which is required because setContent
     * calls getMapAsync on it without a null check.
     */
    protected SupportMapFragment                                            mapFragment;
    /**
     * These four are read from the AppConfiguration singleton when the fragment is constructed, so
     * that singleton must be set up before the fragment exists.
     */
    private   final DisasterManager                                         disasterManager = AppConfiguration.getInstance().getDisasterManager();
    private   final UserManager                                             userManager = AppConfiguration.getInstance().getUserManager();
    private   final AlertsAPIManager                                        alertsApi = AppConfiguration.getInstance().getAlertsAPI();
    private   final UiSettings                                              uiSettings = AppConfiguration.getInstance().getStormUiSettings();

    /**
     * The same adapter instance is passed to AlertUtils.populateMap on every map redraw.
     */
    private ShakeMapOverlayAdapter shakeMap = new ShakeMapOverlayAdapter();

    /**
     * The injected views are filled by Views.inject in onViewCreated and are null before then;
     * every later lifecycle method relies on that order.
     */
    @Views.InjectView(R.id.progress)
    protected View progress;

    @Views.InjectView(R.id.time)
    protected TextView time;

    @Views.InjectView(R.id.date)
    protected TextView date;

    @Views.InjectView(R.id.disaster_icon)
    protected ImageView disasterIcon;

    @Views.InjectView(R.id.city_icon)
    protected ImageView cityIcon;

    @Views.InjectView(R.id.alert_type)
    protected TextView alertType;

    @Views.InjectView(R.id.location)
    protected TextView location;

    @Views.InjectView(R.id.alert_radius_description)
    protected TextView alertRadiusDescription;

    @Views.InjectView(R.id.setting_description)
    protected TextView settingDescription;

    @Views.InjectView(R.id.alert_container)
    protected View alertContainer;

    @Views.InjectView(R.id.map_container)
    protected View mapContainer;

    @Views.InjectView(R.id.error_container)
    protected View errorContainer;

    @Views.InjectView(R.id.affected_location_container)
    protected View locationContainer;

    @Views.InjectView(R.id.contact_container)
    protected LinearLayout contactContainer;

    @Views.InjectView(R.id.alerting_areas)
    protected LinearLayout alertingAreasContainer;

    @Views.InjectView(R.id.all_alerts_help)
    protected LinearLayout allAlertsHelpContainer;

    @Views.InjectView(R.id.people_affected)
    protected View peopleAffected;

    @Views.InjectView(R.id.map_click)
    protected View openMap;

    @Views.InjectView(R.id.collapsing_toolbar)
    protected CollapsingToolbarLayout collapsingToolbarLayout;

    @Views.InjectView(R.id.toolbar)
    protected Toolbar toolbar;

    @Views.InjectView(R.id.description)
    protected TextView description;

    @Views.InjectView(R.id.title)
    protected TextView title;

    @Views.InjectView(R.id.alert_help_container)
    protected LinearLayout alertHelpContainer;

    /**
     * Full formatted description kept so the toggle can switch between the full and the ellipsized
     * text; it stays empty when the alert has no description.
     */
    private String alertDescriptionText = "";

    /**
     * Starts collapsed, matching the ellipsized text that setContent writes.
     */
    private boolean expanded = false;

    /**
     * Is the alert description expanded or not
     */
    public boolean isExpanded() { return expanded; }

    /**
     * Set the current state of the alert description expansion
     */
    public void setExpanded(boolean expand) { expanded = expand; }

    /**
     * The share action provider to use
     */
    private ShareActionProvider shareActionProvider;

    /**
     * Request codes for the CALL_PHONE permission request and for the app settings screen; neither
     * is handled in onActivityResult.
     */
    private static final int CALL_PHONE_REQUEST_CODE = 123;
    private static final int REQUEST_PERMISSION_SETTING = 456;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag the host never calls onCreateOptionsMenu, and the share provider is
        // never created.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.alert_details_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Injection must come before localisation and before any method here touches the annotated
        // view fields.
        Views.inject(this, view);
        LocalisationHelper.localise(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Registration is paired with the unregister call in onDestroy; it happens before the
        // "alert" check, so the pair stays balanced even when the activity is finished below.
        BusHelper.getInstance().register(this);

        // The toolbar and title are set up only for AppCompatActivity hosts; other hosts keep
        // their own action bar.
        if (getActivity() instanceof AppCompatActivity)
        {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            collapsingToolbarLayout.setTitle("Alert details");
            // The leading 00 alpha byte makes the expanded title fully transparent, so the title
            // text shows only once the toolbar collapses.
            collapsingToolbarLayout.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));

            openMap.setContentDescription(LocalisationHelper.localise("_OPEN_MAP"));
        }

        // A new map fragment replaces whatever is in map_container each time the activity is
        // created, and it must exist before setContent calls getMapAsync on it.
        mapFragment = (SupportMapFragment) Fragment.instantiate(getActivity(), SupportMapFragment.class.getName());
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.map_container, mapFragment)
                .commit();

        // An alert argument is required; without it the hosting activity is closed and no content
        // is drawn.
        if(getArguments().containsKey("alert"))
        {
            alert = (Alert)getArguments().getSerializable("alert");

            // Drawing first shows the passed alert at once, and loadFromApi then redraws if a
            // fuller cached or remote copy is found.
            setContent();
            loadFromApi();
        }
        else
        {
            getActivity().finish();
        }
    }


    @Override
    public void onDestroy()
    {
        // Unregisters before teardown so bus events such as MonitoredLocationChangedEvent no
        // longer reach a destroyed fragment.
        BusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets the content for the current alert
     */
    private void setContent()
    {
        // Guards the callers that run late, such as the bus event and network responses, against a
        // detached fragment or an alert that is not set yet.
        if(getActivity() == null || alert == null)
        {
            return;
        }

        // A NotificationAlert lacks full details: the map is cleared and only the progress view
        // stays visible until handleResponse or the cache supplies a full Alert.
        if(alert instanceof NotificationAlert)
        {
            mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    googleMap.clear();
                }
            });

            progress.setVisibility(View.VISIBLE);
            alertContainer.setVisibility(View.GONE);
            locationContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
            return;
        }

        // The category id drives the icon, the text colour of the type label and the DisasterEvent
        // lookup further down.
        int categoryId = AlertUtils.getCategoryId(alert, disasterManager);

        disasterIcon.setImageResource(AlertMedia.getIconForAlertCategory(categoryId));

        allAlertsHelpContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertUtils.launchAlertHelp(getContext());
            }
        });

        alertingAreasContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Alert", "Areas Explained");
                MainApplication.launchNamedStormPage(getContext(), "alerting_areas");
            }
        });

        // Categories with no entry in Constants.getColours fall back to black text.
        Integer categoryColour = Constants.getColours().get(categoryId);
        if(categoryColour != null)
        {
            alertType.setTextColor(categoryColour);
        }
        else
        {
            alertType.setTextColor(Color.BLACK);
        }

        // Read from the arguments on every call, with a default of true when the key is absent; it
        // controls both the map drawing and the affected-location search below.
        final boolean shouldShowAffectedLocation =
                getArguments().getBoolean("should_find_affected_location", true);
        final String disasterName = AlertConstants.getEvents().get(alert.getEvent());

        // The map is drawn asynchronously, so the callback may run after the fragment is detached;
        // the activity check inside guards that case.
        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                FragmentActivity activity = AlertDetailsFragment.this.getActivity();
                // Check that the detail fragment is still in context
                if(activity == null)
                {
                    return;
                }

                AlertUtils.populateMap(activity, googleMap, userManager.getUser(), alert, shakeMap, disasterName, shouldShowAffectedLocation);
            }
        });

        // Reaching this point means a full alert is available, so the content view is shown and
        // the progress and error views are hidden.
        alertContainer.setVisibility(View.VISIBLE);

        errorContainer.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        //If we should show the affected location, attempt to find one
        if(shouldShowAffectedLocation)
        {
            // Only the first affected location is used; an empty list or a disabled search leaves
            // affectedLocation null, which hides the location details below.
            List<MonitoredLocation> locations = AlertUtils.findAffectedLocations(userManager.getUser(), alert);
            if(!locations.isEmpty())
            {
                this.affectedLocation = locations.get(0);
            }
            else
            {
                this.affectedLocation = null;
            }
        }
        else
        {
            this.affectedLocation = null;
        }

        // Find the disaster type that we are looking for
        DisasterEvent disasterEvent = disasterManager.getEventForDisaster(
                categoryId,
                alert.getEvent()
        );

        // When no DisasterEvent matches, the type label falls back to the AlertConstants event
        // name, or "Unknown" when the event has no name there.
        if (disasterEvent != null)
        {
            alertType.setText(disasterEvent.getName(MainApplication.getLocale(alertType.getContext())));
        }
        else
        {
            alertType.setText(AlertConstants.getEvents().get(alert.getEvent(), "Unknown"));
        }


        // Set up text description of the alert's location
        if(this.affectedLocation != null && !TextUtils.isEmpty(this.affectedLocation.getName()))
        {
            // The location's name is preferred; an unnamed or missing affected location falls back
            // to the alert's second display line.
            location.setText(this.affectedLocation.getName());
        }
        else
        {
            location.setText(alert.getDisplayLine2());
        }

        // Set up text description of the alert's time
        if (alert.getTimestamps().getEffective() != null)
        {
            // Set the date field
            date.setText(DateUtils.getShortFormattedDate(time.getContext(), alert.getTimestamps().getEffective()));

            // Set the time field
            time.setText(DateUtils.getFormattedTime(time.getContext(), alert.getTimestamps().getEffective()));
        }
        else
        {
            // Clearing both fields stops a previous alert's date and time from staying visible
            // after a redraw.
            date.setText("");
            time.setText("");
        }

        // When the description is empty, neither the view nor alertDescriptionText is changed by
        // this call.
        if ( !TextUtils.isEmpty(alert.getDescription()) )
        {
            // Get the full text and stash it
            alertDescriptionText = DistanceTextUtils.formatDescription(alert.getDescription());

            // Limit the width of the text shown
            description.setText(
                    TextUtils.ellipsize(
                            alertDescriptionText,
                            new TextPaint(),
                            ALERT_DESCRIPTION_SIZE, TextUtils.TruncateAt.END
                    )
            );
        }

        if (this.affectedLocation != null)
        {
            String monitoredLocationId = this.affectedLocation.getIdentifier();
            // Emptying the container first stops repeated setContent calls from adding the same
            // contacts twice.
            contactContainer.removeAllViews();

            SharedPreferences pref = getActivity().getSharedPreferences("contacts", Context.MODE_PRIVATE);
            // Contact ids are kept per monitored location in the private "contacts" preferences,
            // keyed by the location identifier; a missing key gives an empty set.
            Set<String> contactIds = pref.getStringSet(monitoredLocationId, new HashSet<String>());

            // With no stored contacts both the heading and the container are hidden, so an empty
            // section is never shown.
            peopleAffected.setVisibility(contactIds.isEmpty() ? View.GONE : View.VISIBLE);
            contactContainer.setVisibility(contactIds.isEmpty() ? View.GONE : View.VISIBLE);

            for (String contactId : contactIds) {
                addContactToView(ContactManager.getInstance().getContactFromId(getActivity(), contactId));
            }

            locationContainer.setVisibility(View.VISIBLE);
            settingDescription.setText(
                    LocalisationHelper.localise("_ALERT_DETAIL_CELL_EXPLANATION_SUBTITLE",
                            new Mapping("DISASTER_NAME", disasterName)));

            String distanceText = "";

            // Only circular regions get a distance: the radius is divided by
            // MILES_TO_METERS_CONVERSION and rounded, and Math.max raises a quotient that rounds
            // to 0, any value below 0.5, to 1. Other region shapes leave distanceText empty.
            if (this.affectedLocation.getRegion() instanceof Circle)
            {
                // Radius in metres converted to miles
                distanceText =
                        String.valueOf(
                                (int) Math.max(1, Math.round(((Circle) this.affectedLocation.getRegion()).getRadius() / Constants.MILES_TO_METERS_CONVERSION))
                        ) + " "
                                + LocalisationHelper.localise("_MONITOR_LOCATION_SETTINGS_RADIUS_MILES");
            }

            // The localised title receives the distance text, which may be empty, and the location
            // name through named mappings.
            alertRadiusDescription.setText(LocalisationHelper.localise("_ALERT_DETAIL_CELL_EXPLANATION_TITLE",
                    new Mapping("DISTANCE", distanceText),
                    new Mapping("LOCATION_NAME", this.affectedLocation.getName())));

            // A Flickr image near the region's search point is loaded into the city icon; when
            // FlickrAPIManager returns no point the icon is left unchanged.
            if(this.affectedLocation.getRegion() != null)
            {
                LatLng flickrLatLng = FlickrAPIManager.getLocationForSearch(this.affectedLocation.getRegion());
                if(flickrLatLng != null)
                {
                    uiSettings
                            .getImageLoader()
                            .displayImage(new ImageServiceOptions[]{new FlickrImage(flickrLatLng.latitude, flickrLatLng.longitude)},
                                    cityIcon,
                                    MainApplication.getLocationImageOptions());
                }
            }
        }
        else if(alert.getMarker() instanceof Point)
        {
            // Hide the affected location views for point alerts
            contactContainer.setVisibility(View.GONE);
            // Only point alerts with no affected location hide these views; other shapes leave
            // their visibility as it was.
            locationContainer.setVisibility(View.GONE);
            settingDescription.setVisibility(View.GONE);
        }

        // Set up storm page child if found
        if ( disasterEvent != null )
        {
            // The event's src is parsed as a page uri and turned into a StormStaticFragment child,
            // added only while storm_content_container is empty, so later redraws keep the first
            // child.
            String src = disasterEvent.getSrc();

            // If there is no source information for the event ignore it
            if (!TextUtils.isEmpty(src) && getChildFragmentManager().findFragmentById(R.id.storm_content_container) == null)
            {
                // Build the intent for the page and create its fragment
                FragmentIntent fragIntent = uiSettings
                        .getIntentFactory()
                        .getFragmentIntentForPageUri(Uri.parse(src));

                // A null intent means the uri did not resolve to a page, and the container stays
                // as it is. The commit below is allowed after the state is saved, since setContent
                // also runs from network and bus callbacks.
                if (fragIntent != null)
                {
                    fragIntent.setFragment(StormStaticFragment.class);
                    Fragment frag = instantiate(
                            getActivity(),
                            fragIntent.getFragment().getName(),
                            fragIntent.getArguments()
                    );

                    // Create transaction and replace fragment
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.storm_content_container, frag)
                            .commitAllowingStateLoss();

                    // Make sure its visible
                    getView().findViewById(R.id.storm_content_container).setVisibility(View.VISIBLE);
                }
            }
        }

        // Update the share intent
        updateShareIntent();
    }

    /**
     * Adds a contact to the full view
     */
    private void addContactToView(final ContactManager.Contact contact) {
        // A null contact, as ContactManager may return for an id it cannot resolve, adds no row.
        if (contact == null) {
            return;
        }

        View contactView =
                LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.alert_details_contact_stub, contactContainer, false);

        // One mapping carries the contact's name into both the title and the subtitle strings.
        Mapping personName = new Mapping("PERSONNAME", contact.getName());
        ((TextView) contactView.findViewById(R.id.name)).setText(LocalisationHelper.localise("_CONTACT_CELL_TITLE", personName));
        ((TextView) contactView.findViewById(R.id.affects)).setText(LocalisationHelper.localise("_CONTACT_CELL_SUBTITLE", personName));

        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppConfiguration.createOpeningLinkInBrowserToast(v.getContext());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Tapping the row opens the contact in the system contacts app through its content
                // uri, after the toast from AppConfiguration is shown.
                intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getContactId())));
                AlertDetailsFragment.this.startActivity(intent);
            }
        });

        View phoneCallButton = contactView.findViewById(R.id.phoneCall);
        phoneCallButton.setContentDescription(LocalisationHelper.localise("_CALL_CONTACT"));

        phoneCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCallPermissionGranted returns false whenever it shows a dialog, so a call is
                // placed only on a tap made while CALL_PHONE is already granted.
                if (isCallPermissionGranted())
                {
                    makeACall(contact.getPhoneNumber());
                }
            }
        });

        // Create the photo's uri
        Uri contactPhotoUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contact.getContactId())
        );

        // The contact id must parse as a long for the photo uri built above; the image loader then
        // fetches the avatar from that contacts uri.
        ImageView contactImage = contactView.findViewById(R.id.avatar);

        // use the image loader to load the contact photo
        uiSettings
                .getImageLoader()
                .displayImage(contactPhotoUri.toString(), contactImage, MainApplication.getContactImageOptions());

        // The row is inflated without attaching and added here, after all of its listeners and the
        // image request are set.
        contactContainer.addView(contactView);
    }

    /**
     * Make the phone call to the number represented by phoneNumber
     * @param phoneNumber String
     */
    private void makeACall(String phoneNumber)
    {
        // ACTION_CALL dials at once without showing the dialer, which is why the CALL_PHONE
        // permission is checked before this is reached.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    /**
     * Loads the alert details from the cache, or requests them from the API if no usable
     * cached alert exists. A cached alert is shown with {@link #setContent()}.
     */
    private void loadFromApi()
    {
        // A cached copy counts only when it has a region; without one the API is asked for full
        // details.
        Context context = getContext();
        Alert cacheAlert = CacheHelper.loadAlertDetailsCache(context, alert.getId());
        if(cacheAlert != null && cacheAlert.getRegion() != null)
        {
            // Progress is hidden before setContent because onReloadButtonClick shows it first, and
            // on a cache hit no response comes to hide it.
            progress.setVisibility(View.GONE);
            alert = cacheAlert;
            setContent();
        }
        else
        {
            // The fragment is registered under "alerts_detail" so that ResponseManager routes the
            // parsed result to handleResponse or handleError.
            AlertDetailsResponseHandler alertDetailsResponse = new AlertDetailsResponseHandler(context);
            ResponseManager.getInstance().addResponse(
                    "alerts_detail", alertDetailsResponse,
                    this
            );
            alertsApi.getAlertDetails(alert.getId(), alertDetailsResponse);
        }
    }

    @Override
    public void handleResponse(final Object data, boolean fromCache)
    {
        // Responses can arrive after the fragment is detached; the work is then dropped, and
        // otherwise it is moved to the UI thread because views are updated.
        if(getActivity() == null)
        {
            return;
        }

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only an Alert payload replaces the current alert and is written back to the
                // cache, so the next load can skip the network.
                progress.setVisibility(View.GONE);
                if (data instanceof Alert) {
                    alert = (Alert) data;
                    setContent();
                    CacheHelper.updateAlertDetailsCache(getContext(), alert);
                }
            }
        });
    }

    @Override
    public void handleError(ResponseError e)
    {
        if(getActivity() == null)
        {
            return;
        }

        // Any failure hides the progress view even when the error view then stays hidden.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progress.setVisibility(View.GONE);

                //Only show the error container if there is no alert already showing
                //or it is a notification alert
                if(alert != null && !(alert instanceof NotificationAlert))
                {
                    return;
                }

                errorContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The user has asked to reload, request the alert again
     */
    @Views.OnClick(2131362501)
    public void onReloadButtonClick()
    {
        // The reload goes through loadFromApi, so a cached copy with a region can satisfy it
        // without a network request.
        errorContainer.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        loadFromApi();
    }

    /**
     * The user has clicked the map fragment, open the map fullscreen
     */
    @Views.OnClick(R.id.map_container)
    public void onMapContainerClick()
    {
        // This local shadows the field and reads the alert from the arguments, so the map screen
        // gets the alert as passed in, not the copy loaded from the cache or the API.
        final Serializable alert = getArguments().getSerializable("alert");

        Intent i = new Intent(getActivity(), MapDetailActivity.class);
        i.putExtra("extra", alert);
        View view = this.mapContainer;

        // The new activity scales up from the map container's position and size for the
        // transition.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                (int) view.getX(),
                (int) view.getY(),
                view.getWidth(),
                view.getHeight());
        ActivityCompat.startActivity(getActivity(), i, options.toBundle());
    }

    @Views.OnClick
    public void onToggleDescriptionClick(final Button button)
    {
        // alertDescriptionText stays empty if the alert had no description, and then both branches
        // set an empty text.
        setExpanded(!isExpanded());

        // When expanding, the full text is shown and an accessibility focus event is sent, so
        // screen readers move to the longer text.
        if (isExpanded())
        {
            description.setText(alertDescriptionText);
            description.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        else
        {
            description.setText(
                    TextUtils.ellipsize(
                            alertDescriptionText,
                            new TextPaint(),
                            ALERT_DESCRIPTION_SIZE,
                            TextUtils.TruncateAt.END
                    )
            );
        }

        // Update the text on the button
        button.setText(
                isExpanded() ?
                        LocalisationHelper.localise("_ALERT_DETAIL_CELL_DETAILS_BUTTON_FULLALERTHIDE") :
                        LocalisationHelper.localise("_ALERT_DETAIL_CELL_DETAILS_BUTTON_FULLALERTSHOW")
        );
    }

    /**
     * Edit location click handler
     * @param v View
     */
    @Views.OnClick
    public void onEditLocationClick(View v)
    {
        // With no affected location the tap does nothing; otherwise it is logged and the location
        // is opened for editing, with the result handled in onActivityResult.
        if (affectedLocation != null)
        {
            AppConfiguration
                    .getInstance()
                    .getAnalyticsManager()
                    .sendEvent("Alert", "Settings");

            Intent intent = new Intent(getActivity(), MonitoredLocationDetailsActivity.class);
            intent.putExtra("location", affectedLocation);
            startActivityForResult(intent, REQUEST_EDIT_LOCATION);
        }
    }

    @Views.OnClick
    public void onAlertHelpClick(View v)
    {
        AlertUtils.launchAlertHelp(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The share menu is inflated only when an alert exists; the provider is kept so that
        // setContent can refresh its intent on each redraw.
        if (alert != null)
        {
            inflater.inflate(R.menu.menu_shareprovider, menu);

            MenuItem item = menu.findItem(R.id.action_share);
            shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

            updateShareIntent();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful edit of the affected location is handled; other request codes and
        // cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_LOCATION)
        {
            // A location returned by the editor replaces the field, and the host activity's result
            // becomes RESULT_OK, so the screen that opened the host can see that something
            // changed.
            affectedLocation = (MonitoredLocation)data.getExtras().get("location");

            if (affectedLocation != null)
            {
                // Mark the hosting activity's result as RESULT_OK
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Helper method to update the share intent
     */
    private void updateShareIntent()
    {
        // setContent and onCreateOptionsMenu can run in either order; the intent is built once
        // both the provider and the alert exist.
        if (shareActionProvider == null)
        {
            return;
        }

        String app = "";

        try
        {
            // The fourth dot-separated part of the package name becomes the app parameter, so a
            // package "x.y.z.w" gives "w"; a name with fewer than four parts throws and leaves app
            // empty.
            String stormAppId = getActivity().getPackageName();
            String[] components = stormAppId.split("[\\.]");
            app = components[3];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("http://share.example/arc/hazards/alerts/");
        builder.append(alert.getId());
        builder.append("?app=");
        builder.append(app);
        builder.append("&identifier=");

        // Notification alerts share only the link; other alerts get the localised message, and the
        // "near" text for an affected location, placed before it.
        if(!(alert instanceof NotificationAlert))
        {
            //Standard share message
            String shareMessage = LocalisationHelper.localise("_ALERT_SHAREMESSAGE") + " ";

            //Append location details to shareMessage if there is an affected location
            if (affectedLocation != null)
            {
                // A tracked location's region is cast straight to Point here, so a tracked
                // location whose region is any other shape (such as a Polygon) throws
                // ClassCastException while the share intent is built.
                if(affectedLocation.getOptions().isTracked())
                {
                    shareMessage += LocalisationHelper.localise("_ALERT_SHAREMESSAGE_NEAR") + " " + ((Point) affectedLocation.getRegion()).getCoordinates().getLatitude() + ", " + ((Point) affectedLocation.getRegion()).getCoordinates().getLongitude() + " ";
                }
                else
                {
                    shareMessage += LocalisationHelper.localise("_ALERT_SHAREMESSAGE_NEAR") + " " + affectedLocation.getAddress() + " ";
                }
            }

            //Prepend the message to the alert url
            builder.insert(0, shareMessage);
        }

        // The fixed identifier value completes the query string that ends with "&identifier=".
        builder.append("ARC_STORM-1-18");

        // Trimming removes the trailing space left by the message parts and any leading
        // whitespace.
        String shareText = builder.toString().trim();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        shareActionProvider.setShareIntent(shareIntent);
    }

    @Subscribe
    public void onMonitoredLocationChanged(MonitoredLocationChangedEvent event)
    {
        // Only a location saved locally triggers a redraw, which recomputes the affected location
        // and contacts; other sync states are ignored.
        switch(event.getSyncStatus())
        {
            case SAVED_LOCALLY:
                setContent();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the call permission, asking the user for it if it is not granted
     */
    private boolean isCallPermissionGranted()
    {
        // Any state other than PERMISSION_DENIED counts as granted. When denied, the rationale
        // flag chooses between the settings dialog and the request dialog, and false is returned
        // either way.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED)
        {
            // Permission is not granted
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE))
            {
                // Explain that the permission has to be enabled in the app settings
                showDialogToActivateManuallyCallPermission();
            }
            else
            {
                // Ask the user before requesting the permission
                showDialogToRequestCallPermission();
            }
            return false;
        }
        else
        {
            // Permission granted
            return true;
        }
    }

    private void showDialogToRequestCallPermission()
    {
        // The user confirms before the system permission prompt appears; the request goes through
        // the fragment, so any result is delivered to this fragment.
        new AlertDialog.Builder(getActivity())
                .setTitle(LocalisationHelper.localise("_CALL_DIALOG_TITLE"))
                .setMessage(LocalisationHelper.localise("_CALL_DIALOG_BODY"))
                .setPositiveButton(LocalisationHelper.localise("_CALL_DIALOG_OK"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                CALL_PHONE_REQUEST_CODE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(LocalisationHelper.localise("_CALL_DIALOG_NO"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showDialogToActivateManuallyCallPermission()
    {
        final Context context = getActivity();
        // Neither dialog can be cancelled by tapping outside it, so the user must pick one of its
        // two buttons.
        new AlertDialog.Builder(context)
                .setTitle(LocalisationHelper.localise("_CALL_DIALOG_SETTINGS_TITLE"))
                .setMessage(LocalisationHelper.localise("_CALL_DIALOG_SETTINGS_BODY"))
                .setPositiveButton(LocalisationHelper.localise("_CALL_DIALOG_SETTINGS_OK"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens this app's details page in the system settings, where the user can
                        // grant the call permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(LocalisationHelper.localise("_CALL_DIALOG_SETTINGS_NO"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
