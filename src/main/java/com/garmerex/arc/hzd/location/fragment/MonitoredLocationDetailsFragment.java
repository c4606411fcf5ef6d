/*
 * Shows and edits one monitored location: its nickname, contacts, circular radius and notification
 * settings, plus a static map, a header image and a delete action. The location is loaded in
 * onActivityCreated from saved state or the fragment arguments. Dialogs and child activities then
 * change it in place, or replace it with their results in onActivityResult. It is written back
 * through the user manager in onPause, but only when the activity is finishing. The map is drawn
 * inside getMapAsync callbacks that read the location field when they run, so a redraw after a
 * radius change shows the new circle.
 */
package com.garmerex.arc.hzd.location.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.EditRadiusActivity;
import com.garmerex.arc.hzd.location.MapDetailActivity;
import com.garmerex.arc.hzd.location.MonitoredLocationNotificationsActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.arc.lib.manager.FlickrAPIManager;
import com.garmerex.arc.lib.manager.MapOverlayManager;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.geojson.Circle;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.sharedclasses.error.ResponseError;
import com.garmerex.sharedclasses.handler.Response;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.image.FlickrImage;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.util.Locale;

@Views.Injectable
public class MonitoredLocationDetailsFragment extends Fragment implements View.OnClickListener, Response<String> {

    /**
     * Fields marked InjectView are filled by Views.inject in onViewCreated, so they are null
     * before that call and must not be touched earlier.
     */
    @Views.InjectView(R.id.nick_name)
    private TextView nickNameTextView;

    @Views.InjectView(R.id.contact_container)
    private LinearLayout contactContainer;

    @Views.InjectView(R.id.radius_group)
    private LinearLayout radiusGroup;

    @Views.InjectView(R.id.radius_text)
    private TextView radiusTextView;

    @Views.InjectView(R.id.header_image)
    private ImageView headerImage;


    @Views.InjectView(R.id.toolbar)
    protected Toolbar toolbar;

    /**
     * The single location this screen shows and edits. Notification settings can replace it with a
     * new object, so callbacks read the field when they run instead of keeping their own
     * reference.
     */
    private MonitoredLocation location;
    private SupportMapFragment mapFragment;

    /**
     * Cached radius of a circular region, used only to build the miles label. It is set from the
     * circle in populateLocationSettings and kept equal to the circle by
     * setNewLocationAlertRadius.
     */
    private double radiusMetres;

    private final UserManager userManager = AppConfiguration.getInstance().getUserManager();
    private final MapOverlayManager mapOverlayManager = AppConfiguration.getInstance().getMapOverlayManager();
    private final ImageLoader imageLoader = AppConfiguration.getInstance().getImageLoader();

    /**
     * The activity request codes (1, 2, 4) must stay distinct from each other because
     * onActivityResult dispatches on them. Permission codes are a separate namespace, so sharing
     * values 1 and 2 with them does not collide.
     */
    public static final int REQUEST_ADD_CONTACT = 2;
    public static final int PERMISSION_REQUEST_CONTACT_PICKER = 1;
    public static final int PERMISSION_REQUEST_POPULATE_CONTACTS = 2;
    public static final int REQUEST_EDIT_SETTINGS = 1;
    public static final int REQUEST_EDIT_RADIUS = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the host's options menu and action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.monitored_location_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before anything reads the injected views, including populateLocationSettings
        // and ContactsHelper.populateContacts later in the lifecycle.
        Views.inject(this, view);

        // Localise the view
        LocalisationHelper.localise(view);

        // Add View click handlers
        view.findViewById(R.id.change_notification_settings).setOnClickListener(this);
        view.findViewById(R.id.add_contact).setOnClickListener(this);
        view.findViewById(R.id.nick_name_group).setOnClickListener(this);
        view.findViewById(R.id.delete_button).setOnClickListener(this);
        view.findViewById(R.id.map_click).setOnClickListener(this);

        // A new map fragment is put into the header slot each time the view is created. The commit
        // is asynchronous, but getMapAsync holds its callback until the map is ready.
        mapFragment = new SupportMapFragment();
        getFragmentManager().beginTransaction().replace(R.id.header_map, mapFragment).commit();
        populateMap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load location from the saved state if present, otherwise from the fragment arguments
        if (savedInstanceState != null && savedInstanceState.getSerializable("location") != null) {
            location = (MonitoredLocation) savedInstanceState.getSerializable("location");
        } else {
            location = (MonitoredLocation) getArguments().get("location");
        }
        // Set before finish(), which hands the result on; the screen edits this location in place.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("location", location));
        // A rename dialog restored after recreation has lost its listener, so it is closed.
        Fragment renaming = getFragmentManager().findFragmentByTag("nickname_dialog");
        if (renaming != null) ((DialogFragment) renaming).dismiss();

        // If the activity is in a compat version of the activity then we need
        // to do some manual toolbar assignment
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The header image comes from a Flickr search at the region's search point. It is skipped
        // when FlickrAPIManager treats that point's loader URI as a map URI, or when there is no
        // search point.
        if (!FlickrAPIManager.getInstance().isUriForMap(FlickrAPIManager.getUriForLoader(FlickrAPIManager.getLocationForSearch(location.getRegion())))) {
            LatLng area = FlickrAPIManager.getLocationForSearch(location.getRegion());
            if (area != null) {
                imageLoader.displayImage(new ImageServiceOptions[]{new FlickrImage(area.latitude, area.longitude)}, headerImage, MainApplication.getLocationImageOptions());
            }
        }

        // Contacts and settings are filled only now, because location is not known until the lines
        // above have run.
        ContactsHelper.populateContacts(contactContainer, location);
        populateLocationSettings();
        // This is the second populateMap call after the one in onViewCreated. The extra redraw
        // does not stack shapes because drawLocationOnMap clears the map first.
        populateMap();
    }

    @Override
    public void onPause() {
        // The save only happens when the activity is actually closing, not on every pause.
        if (getActivity().isFinishing() && location != null) {
            // Check the user manager for a location with this id, since the reference we have may have been replaced
            MonitoredLocation monitoredLocation = MonitoredLocationHelper.getMonitoredLocation(userManager.getUser(), location.getIdentifier());
            // Save the location if the user has it
            if (monitoredLocation != null) {
                // The field's object is saved, not the lookup result, so the edits made on this
                // screen are what get stored. The null handler means the outcome of the save is
                // not observed here.
                userManager.updateLocation(location, null);
            }
        }
        super.onPause();
    }

    /**
     * Fills the nickname and, only for Circle regions, the radius row and its click handler. Other
     * region types hide the radius row.
     */
    private void populateLocationSettings() {

        nickNameTextView.setText(location.getName());

        // These are shown for circular locations
        if (location.getRegion() instanceof Circle) {
            radiusGroup.setVisibility(View.VISIBLE);
            radiusMetres = ((Circle) location.getRegion()).getRadius();
            setRadiusText();

            radiusGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Location set-up", "Radius Edit");
                        Circle circle = (Circle) location.getRegion();
                        double lat = circle.getCoordinates().getLatitude();
                        double lng = circle.getCoordinates().getLongitude();
                        // The radius is re-read from the circle at click time, so a radius changed
                        // since the screen was filled is the one sent.
                        radiusMetres = circle.getRadius();

                        // Radius shown to the user in whole miles, at least 1
                        int userDisplayedRadius = (int) Math.max(1, Math.round(radiusMetres / Constants.MILES_TO_METERS_CONVERSION));

                        Intent intent = new Intent(getActivity(), EditRadiusActivity.class);
                        intent.putExtra("title", location.getName());
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        intent.putExtra("radius_meters", userDisplayedRadius);
                        startActivityForResult(intent, REQUEST_EDIT_RADIUS);
                    }
            });
        } else {
            radiusGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current, possibly edited, location so that onActivityCreated restores it
        // instead of the original argument.
        outState.putSerializable("location", location);
    }

    private void populateMap() {
        // Pass a callback to the map fragment to be notified upon the creation of the map
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                // Ignore the callback if the fragment is no longer attached
                if (getActivity() == null) {
                    return;
                }

                // Disable zoom controls and gestures; the map is display-only
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                // Only the UI settings are applied here. Drawing is left to drawLocationOnMap,
                // which asks for the map again and reads the current location.
                drawLocationOnMap();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from a user having chosen a contact
        if (requestCode == REQUEST_ADD_CONTACT && resultCode == Activity.RESULT_OK) {
            // The picked contact's result data is passed to ContactsHelper together with the
            // container and the location, and the helper updates the contact list.
            ContactsHelper.handleAddContactResult("Location", contactContainer, location, data);

            // Returning from someone altering the notification settings
        } else if (requestCode == REQUEST_EDIT_SETTINGS && resultCode == Activity.RESULT_OK) {
            // The settings screen returns a whole location. It replaces the field, and the
            // activity result is set again so the caller gets the new object. A null data intent
            // keeps the current location.
            if (data != null) {
                location = (MonitoredLocation) data.getExtras().get("location");
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("location", location));
            }

            // Returning from the select radius activity
        } else if (requestCode == REQUEST_EDIT_RADIUS && resultCode == Activity.RESULT_OK) {
            // A result without the extra changes nothing, and neither does a region that is no
            // longer a Circle. This avoids a bad cast in setNewLocationAlertRadius.
            if (!data.hasExtra("radius_meters")) {
                return;
            }

            if (!(location.getRegion() instanceof Circle)) {
                return;
            }

            // The default of 1 is never used, because the presence of the extra was checked above.
            setNewLocationAlertRadius(data.getDoubleExtra("radius_meters", 1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CONTACT_PICKER) {
            // A cancelled request can deliver an empty results array, so the length is checked
            // before index 0. A denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the grant, launchContactPicker's permission check now passes, so the
                // picker the user asked for opens.
                ContactsHelper.populateContacts(contactContainer, location);  // refresh contacts so the view is up to date when we return
                launchContactPicker();
                AppConfiguration.getInstance().getSettingsManager().enablePeopleMapOverlay(getActivity());
            }

        } else if (requestCode == PERMISSION_REQUEST_POPULATE_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactsHelper.populateContacts(contactContainer, location);
                populateMap();      // We'll need to re-populate the map, reflecting that we now have permission
                // Turn on the people map overlay.
                AppConfiguration.getInstance().getSettingsManager().enablePeopleMapOverlay(getActivity());
                // Subscribers on the bus are told this location changed and is saved locally, so
                // they can refresh with the new contact data.
                BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location, MonitoredLocationChangedEvent.SyncStatus.SAVED_LOCALLY));
            }
        }
    }

    private void launchContactPicker() {
        // When the check fails the picker is not started. The request code passed here is the one
        // onRequestPermissionsResult handles by calling this method again once permission is
        // granted.
        if (!PermissionHelper.doPermissionCheck(this, Manifest.permission.READ_CONTACTS, PERMISSION_REQUEST_CONTACT_PICKER, null)) {
            return;
        }
        // Picks a phone-number entry, not a whole contact; the chosen row comes back as
        // REQUEST_ADD_CONTACT.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, REQUEST_ADD_CONTACT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_contact) {
            launchContactPicker();

        } else if (v.getId() == R.id.nick_name_group) {
            AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Location Set-Up", "Nickname");
            // The listener changes the location in place and updates the label; the new name is
            // saved in onPause. The tag matches the lookup in onActivityCreated that dismisses a
            // restored copy.
            UpdateNicknameDialog.create(location.getName(), new UpdateNicknameDialog.OnNickNameChangedListener() {
                @Override
                public void onNicknameChanged(String newName) {
                    location.setName(newName);
                    nickNameTextView.setText(newName);
                }
            }).show(getFragmentManager(), "nickname_dialog");

        } else if (v.getId() == R.id.map_click) {
            // Opened without a result, so nothing on this screen changes when the map detail
            // closes. The location is passed under the "extra" key.
            Intent intent = new Intent(getActivity(), MapDetailActivity.class);
            intent.putExtra("extra", location);
            getActivity().startActivity(intent);

        } else if (v.getId() == R.id.delete_button) {
            deleteLocation();

        } else if (v.getId() == R.id.change_notification_settings) {
            // Whatever this screen returns arrives in onActivityResult as REQUEST_EDIT_SETTINGS.
            Intent intent = new Intent(getActivity(), MonitoredLocationNotificationsActivity.class);
            intent.putExtra("location", location);
            startActivityForResult(intent, REQUEST_EDIT_SETTINGS);
        }
    }

    @Override
    public void handleResponse(String url, boolean isCached) {
        if (headerImage != null && !TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, headerImage);
        }
    }

    @Override
    public void handleError(ResponseError error) {
    }

    /**
     * Asks for confirmation, then unregisters the location asynchronously and reports the outcome
     * on the contact container.
     */
    private void deleteLocation() {
        // Get context before dialogue pop-up
        final Context context = getActivity();

        new AlertDialog.Builder(context)
                .setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_TITLE"))
                .setMessage(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_CONFIRM"))
                .setPositiveButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_YES"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The handler's location parameter shadows the field, and the handler
                        // itself uses only status.
                        userManager.unregisterLocation(location, new UserManager.RegisterLocationHandler() {
                            @Override
                            public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location) {
                                // Only a deletion or a failure is acted on; any other status
                                // leaves the screen unchanged.
                                switch (status) {
                                    case LOCATION_DELETED:
                                        AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Location Set-Up", "Delete Place");
                                        ViewUtils.displayMessage(contactContainer, LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_SUCCESS"), false);
                                        ((Activity) context).finish();
                                        break;

                                    case LOCATION_FAILED:
                                        ViewUtils.displayMessage(contactContainer, LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_ERROR"), false);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_DELETE_NO"), null)
                .show();
    }

    /**
     * The field is set before setRadiusText because the label is built from it. The circle is then
     * changed in place, so onPause saves the new radius and the redraw shows it.
     */
    private void setNewLocationAlertRadius(double radius) {
        radiusMetres = radius;
        setRadiusText();

        // Set the radius to the user's chosen preference
        Circle circle = (Circle) this.location.getRegion();
        circle.setRadius(radiusMetres);
        drawLocationOnMap();
    }

    private void setRadiusText() {
        // Math.round rounds half up, so 2.5 miles shows as "3 mi". Locale.US keeps the digits
        // ASCII whatever the device locale is.
        int userDisplayedRadius = (int) Math.max(1, Math.round(radiusMetres / Constants.MILES_TO_METERS_CONVERSION));
        radiusTextView.setText(String.format(Locale.US, "%d mi", userDisplayedRadius));
    }

    /**
     * The listener and initial name live in plain fields, not in arguments, so a copy recreated by
     * the system has neither. This is why onActivityCreated dismisses a restored dialog.
     */
    public static class UpdateNicknameDialog extends DialogFragment {

        private String initialNickname;
        private OnNickNameChangedListener onNickNameChangedListener;

        private interface OnNickNameChangedListener {
            void onNicknameChanged(String newName);
        }

        /**
         * Create a UpdateNicknameDialog where the onNickNameChangedListener is fired on a nickname change
         */
        public static UpdateNicknameDialog create(String initialNickname, OnNickNameChangedListener onNickNameChangedListener) {
            // Set directly on the new instance, and only valid for that instance's lifetime.
            UpdateNicknameDialog instance = new UpdateNicknameDialog();
            instance.initialNickname = initialNickname;
            instance.onNickNameChangedListener = onNickNameChangedListener;
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity().getBaseContext());
            View dialogView = inflater.inflate(R.layout.monitored_location_dialog_view, ((ViewGroup) getView()));
            final EditText editText = dialogView.findViewById(R.id.edit_text);
            editText.setText(initialNickname);

            builder
                    .setMessage(LanguageSettings.getInstance()
                    .getLanguageManager()
                    .getValue("_MONITOR_LOCATION_RENAME"))
                    .setView(dialogView)
                    .setPositiveButton(LocalisationHelper.localise("_MONITOR_LOCATION_RENAME_CONFIRM"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The raw text is passed on untrimmed; an empty field gives an empty
                            // name.
                            onNickNameChangedListener.onNicknameChanged(editText.getText().toString());
                            AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Location Set-Up", "Nickname change");
                        }
                    })
                    .setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_RENAME_CANCEL"), null);

            return builder.create();
        }
    }

    /**
     * Clears the map, draws the location's region in the arc red colour, zooms to it, and then, if
     * an overlay adapter exists, loads and draws the monitored-locations overlay on top.
     */
    private void drawLocationOnMap() {

        // Captured when this method is called. A null context skips the overlay but still draws
        // the region.
        final Context context = getContext();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // Clearing first keeps repeated draws, from both populateMap calls and from radius
                // changes, from piling up shapes.
                googleMap.clear();
                int color = getResources().getColor(R.color.arc_red);
                GeoJsonMapUtils.addToMap(googleMap, location.getRegion(), color);
                GeoJsonMapUtils.zoomToShape(getActivity(), googleMap, location.getRegion(), 50, false);
                // With no adapter, only this location's region is shown. When adapter data
                // arrives, it is drawn onto the same map object that was cleared above.
                MapOverlayAdapter overlayAdapter = mapOverlayManager.getMonitoredLocationsOverlayAdapter();
                if (overlayAdapter != null && context != null)
                    overlayAdapter.getData(context, new MapOverlayAdapter.OnDataUpdateListener() {
                        @Override
                        public void onUpdate(MapOverlayAdapter adapter) {
                            if (context == null) {
                                return;
                            }
                            adapter.populateMap(context, googleMap);
                        }

                        @Override
                        public void onFailed(MapOverlayAdapter adapter) {
                        }
                    });
            }
        });
    }
}
