/*
 * Shows one item on a Google map in a nested map fragment. The item comes from the "extra"
 * argument, or from saved state after recreation, and may be a monitored location, an alert, a
 * point of interest or a GeoJSON shape. Once the map is ready, setPopulate picks a drawing routine
 * by the item's runtime type, and the location, point and shape routines then overlay the user's
 * monitored locations. An alert without a region is filled in from a local cache or from an
 * alert-details request, whose reply arrives through handleResponse and redraws the map. For an
 * alert touching an untracked monitored location, a legend button opens a radius editor, and its
 * result updates that location and redraws.
 */
package com.garmerex.arc.hzd.location.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.constant.AlertConstants;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.adapter.map.ShakeMapOverlayAdapter;
import com.garmerex.arc.controller.handler.AlertDetailsResponseHandler;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.EditRadiusActivity;
import com.garmerex.arc.lib.AnnotationColor;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.helper.CacheHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.manager.MapOverlayManager;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.AlertMedia;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.Point;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.sharedclasses.error.ResponseError;
import com.garmerex.sharedclasses.handler.Response;
import com.garmerex.sharedclasses.manager.ResponseManager;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.List;

public class MapDetailFragment extends Fragment implements Response {

    /**
     * Request code for EditRadiusActivity; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_EDIT_RADIUS = 4;

    /**
     * These managers are fetched from the configuration singleton when the fragment is
     * constructed, not when it is attached.
     */
    private final UserManager userManager = AppConfiguration.getInstance().getUserManager();
    private final AlertsAPIManager alertsApi = AppConfiguration.getInstance().getAlertsAPI();
    private final MapOverlayManager mapOverlayManager = AppConfiguration.getInstance().getMapOverlayManager();

    private Alert alert;
    /**
     * Handed to AlertUtils.populateMap every time an alert is drawn.
     */
    private ShakeMapOverlayAdapter shakeMap = new ShakeMapOverlayAdapter();

    /**
     * Stays hidden until createAlertLegend makes it visible, so non-alert items show no legend.
     */
    private View mapLegendContainer;

    /**
     * Typed as Object because setPopulate chooses the drawing routine from its runtime class;
     * saved under "current_settings" so it survives recreation.
     */
    private Object extra;

    /**
     * The first affected monitored location of the shown alert, set by createAlertLegend and read
     * by the edit button and onActivityResult.
     */
    private MonitoredLocation location;

    private SupportMapFragment mapFragment;

    private ActionBar actionBar;

    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.map_view, container, false);
        mapLegendContainer = view.findViewById(R.id.map_legend_container);

        // On a fresh start the item comes from the arguments; after recreation only the saved copy
        // is used.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                extra = getArguments().get("extra");
            }
        } else {
            extra = savedInstanceState.get("current_settings");
        }

        LocalisationHelper.localise(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the item to be Serializable, otherwise saving state throws a
        // ClassCastException.
        outState.putSerializable("current_settings", (Serializable) extra);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity with a support action bar, because the populate
        // routines later set its subtitle.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(LocalisationHelper.localise("_ALERT_DETAIL_MAP_NAVIGATION_TITLE"));

        // A new map fragment is created and swapped into R.id.map every time the host activity is
        // created.
        mapFragment = new SupportMapFragment();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.map, mapFragment)
                .commit();

        refreshMapState();
    }

    /**
     * Any type not matched here shows an error message and closes the host activity.
     */
    private void setPopulate(GoogleMap gmap, Object extra) {
        if (extra instanceof MonitoredLocation) {
            populateLocationMap(gmap, (MonitoredLocation) extra);
        } else if (extra instanceof Alert) {
            alert = (Alert) extra;

            // A region is needed to draw the alert; without one the full alert is loaded from
            // cache or network first.
            if (alert.getRegion() != null) {
                populateAlertMap(gmap);
            } else {
                loadFromApi();
            }
        } else if (extra instanceof PointOfInterest) {
            populatePointOfInterestMap(gmap, (PointOfInterest) extra);
        } else if (extra instanceof GeoJsonObject) {
            populateGeoJsonObjectMap(gmap, (GeoJsonObject) extra);
        } else {
            ViewUtils.displayMessage(getView(), "Error while loading the map", false);
            getActivity().finish();
        }
    }

    private void populateLocationMap(GoogleMap gmap, MonitoredLocation location) {
        actionBar.setSubtitle(location.getAddress());

        GeoJsonMapUtils.addToMap(gmap, location.getRegion(), AnnotationColor.MONITORED_LOCATION.getColor());
        // Zooms so the whole region fits, with 50 as the padding argument.
        GeoJsonMapUtils.zoomToShape(getActivity(), gmap, location.getRegion(), 50, false);

        instantiateMap(gmap);
    }

    private void populateAlertMap(GoogleMap gmap) {
        String headline = AlertConstants.getEvents().get(alert.getEvent());
        AlertUtils.populateMap(getActivity(), gmap, userManager.getUser(), alert, shakeMap, headline, true);

        createAlertLegend(headline);
    }

    private void createAlertLegend(String headline) {
        mapLegendContainer.setVisibility(View.VISIBLE);

        ImageView legendIcon = mapLegendContainer.findViewById(R.id.alert_legend_image);
        TextView legendText = mapLegendContainer.findViewById(R.id.alert_legend_text);
        Button editRadiusInfo = mapLegendContainer.findViewById(R.id.legend_edit_radius_info);

        // The legend icon is chosen from the alert's category id.
        legendIcon.setImageResource(AlertMedia.getLegendIconForAlertCategory(AlertUtils.getCategoryId(alert)));
        legendText.setText(headline);

        // With no affected locations the legend shows only icon and headline; the edit button is
        // made visible only further down.
        List<MonitoredLocation> affectedLocations = AlertUtils.findAffectedLocations(userManager.getUser(), alert);
        if (affectedLocations.isEmpty()) {
            return;
        }

        // Only the first affected location is offered for editing.
        location = affectedLocations.get(0);

        // Tracked locations get no edit-radius button.
        if (location.getOptions().isTracked()) {
            return;
        }

        editRadiusInfo.setVisibility(View.VISIBLE);
        editRadiusInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region is cast to Circle, so this click assumes the location is a circular
                // area.
                Circle circle = (Circle) location.getRegion();

                double lat = circle.getCoordinates().getLatitude();
                double lng = circle.getCoordinates().getLongitude();

                double radiusMetres = circle.getRadius();
                double radiusMiles = radiusMetres / Constants.MILES_TO_METERS_CONVERSION;
                // Metres are turned into whole miles with a floor of 1: a radius of 2.4 times the
                // conversion constant rounds to 2, and anything under half a mile becomes 1.
                int radius = (int) Math.max(1, Math.round(radiusMiles));

                Intent intent = new Intent(getActivity(), EditRadiusActivity.class);
                intent.putExtra("title", location.getName());
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("radius_meters", radius);

                startActivityForResult(intent, REQUEST_EDIT_RADIUS);
            }
        });

        actionBar.setSubtitle(location.getAddress());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the radius editor returned OK with a "radius_meters" extra.
        if (requestCode == REQUEST_EDIT_RADIUS && resultCode == Activity.RESULT_OK && data.hasExtra("radius_meters")) {
            MonitoredLocation foundLocation = null;

            if (location != null) {
                // Looks the stored location up again by identifier, so a location removed
                // meanwhile is not updated.
                foundLocation = MonitoredLocationHelper.getMonitoredLocation(userManager.getUser(), location.getIdentifier());
            }

            if (foundLocation == null) {
                return;
            }

            // Falls back to 1 if the extra cannot be read as a double; the new radius is written
            // into the region of the location held by this fragment.
            double radiusMeters = data.getDoubleExtra("radius_meters", 1);
            ((Circle) location.getRegion()).setRadius(radiusMeters);

            // Saves the changed location with no completion callback, then redraws without waiting
            // for the save.
            userManager.updateLocation(location, null);

            refreshMapState();
        }
    }

    /**
     * Every redraw asks the map fragment for its map again and repeats the full dispatch on extra.
     */
    private void refreshMapState() {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gmap) {
                gmap.getUiSettings().setAllGesturesEnabled(true);
                gmap.getUiSettings().setZoomControlsEnabled(true);

                setPopulate(gmap, extra);
            }
        });
    }

    private void populatePointOfInterestMap(GoogleMap gmap, PointOfInterest pointOfInterest) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(pointOfInterest.getLatLng());
        marker.title(pointOfInterest.getName());

        gmap.addMarker(marker);
        // Centres the single marker at zoom level 14.
        MapUtils.zoomToLocation(gmap, pointOfInterest.getLatLng(), 14.0f, false);

        instantiateMap(gmap);
    }

    private void populateGeoJsonObjectMap(GoogleMap gmap, GeoJsonObject geoJsonObject) {
        GeoJsonMapUtils.addToMap(gmap, geoJsonObject, AnnotationColor.DEFAULT.getColor());

        // A point gets an explicit marker in the default hue on top of what addToMap draws.
        if (geoJsonObject instanceof Point) {
            MarkerOptions markerOptions = new MarkerOptions();

            Point point = (Point) geoJsonObject;
            markerOptions.position(new LatLng(point.getCoordinates().getLatitude(), point.getCoordinates().getLongitude()));

            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(AnnotationColor.DEFAULT.getHue()));

            gmap.addMarker(markerOptions);
        }

        // Wider padding (100) than the monitored-location view, with the final flag set to true.
        GeoJsonMapUtils.zoomToShape(getActivity(), gmap, geoJsonObject, 100, true);

        instantiateMap(gmap);
    }

    private void loadFromApi() {
        // The cache is keyed by alert id.
        Alert cachedAlert = CacheHelper.loadAlertDetailsCache(getContext(), this.alert.getId());

        if (cachedAlert != null) {
            // A cached alert without a region counts as a miss and falls through to the network
            // request.
            if (cachedAlert.getRegion() != null) {
                setContent(cachedAlert);

                return;
            }
        }

        AlertDetailsResponseHandler handler = new AlertDetailsResponseHandler(getContext());

        // Registers this fragment under "alerts_detail" so the handler's result is delivered to
        // handleResponse or handleError.
        ResponseManager.getInstance().addResponse("alerts_detail", handler, this);
        alertsApi.getAlertDetails(this.alert.getId(), handler);
    }

    @Override
    public void handleResponse(Object response, boolean isLatest) {
        // Anything other than an Alert is ignored and the map stays without the alert drawing.
        if (response == null || !(response instanceof Alert)) {
            return;
        }

        // The fetched alert is cached before drawing so a later opening can skip the request.
        CacheHelper.updateAlertDetailsCache(getContext(), (Alert) response);
        setContent((Alert) response);
    }

    @Override
    public void handleError(ResponseError responseError) {
        // Errors are only recorded in Crashlytics; the user gets no message and the map stays as
        // it was.
        FirebaseCrashlytics.getInstance().recordException(new Exception(responseError.getDisplayMessage()));
    }

    /**
     * Fetches the monitored-locations overlay data and draws it once it arrives; nothing happens
     * if the manager has no such adapter, and a failed fetch is ignored.
     */
    private void instantiateMap(final GoogleMap gmap) {
        MapOverlayAdapter mapOverlayAdapter = mapOverlayManager.getMonitoredLocationsOverlayAdapter();

        if (mapOverlayAdapter != null) {
            mapOverlayAdapter.getData(getActivity(), new MapOverlayAdapter.OnDataUpdateListener() {
                @Override
                public void onUpdate(MapOverlayAdapter adapter) {
                    adapter.populateMap(getActivity(), gmap);
                }

                @Override
                public void onFailed(MapOverlayAdapter adapter) {
                    // Do nothing.
                }
            });
        }
    }

    /**
     * Replaces the stored alert so the legend and any later redraw use the fetched copy, then
     * waits for the map before drawing.
     */
    private void setContent(Alert alert) {
        this.alert = alert;

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gmap) {
                populateAlertMap(gmap);
            }
        });
    }
}
