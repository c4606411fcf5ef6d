package com.garmerex.arc.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.arc.controller.adapter.map.ShakeMapOverlayAdapter;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.lib.AnnotationColor;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.maps.util.GeoJsonMapBoundsBuilder;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.sharedclasses.helper.CategoryHelper;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for broadly useful alert-related utility methods
 */
public class AlertUtils
{
    /**
     * A comparator that compares two {@link MonitoredLocation} based on distance from {@code origin}
     *
     * @param origin the origin location, to determine distance from
     *
     * @return the newly created comparator
     */
    private static Comparator<MonitoredLocation> distanceComparator(final LngLatAlt origin)
    {
        // One comparator instance shares its res buffer across calls, so it must not be used from
        // several threads at once.
        return new Comparator<MonitoredLocation>()
        {
            // Temporary results holder
            private float[] res = new float[1];

            @Override
            public int compare(MonitoredLocation loc1, MonitoredLocation loc2)
            {
                // A location whose region is not a Point is measured from coordinate (0, 0), which
                // usually puts it at the far end of the sort.
                LngLatAlt l1 = new LngLatAlt(0, 0);
                LngLatAlt l2 = new LngLatAlt(0, 0);

                if (loc1.getRegion() instanceof Point)
                {
                    l1 = ((Point) loc1.getRegion()).getCoordinates();
                }

                if (loc2.getRegion() instanceof Point)
                {
                    l2 = ((Point) loc2.getRegion()).getCoordinates();
                }

                Location.distanceBetween(l1.getLatitude(), l1.getLongitude(), origin.getLatitude(), origin.getLongitude(),
                        res);

                float d1 = res[0];

                Location.distanceBetween(l2.getLatitude(), l2.getLongitude(), origin.getLatitude(), origin.getLongitude(),
                        res);

                float d2 = res[0];

                return Float.compare(d1, d2);
            }
        };
    }

    /**
     * Find all affected monitored locations
     *
     * If the alert has a pre-determined affected location, use this
     * otherwise, sort the monitored location for the user, based on distance from event
     *
     * @return the list of affected monitored locations, this is based either on the affected-location specified in
     * the alert or else on list of monitored locations for the user sorted by distance from 'event location'
     */
    public static List<MonitoredLocation> findAffectedLocations(User u, Alert a)
    {
        // Determine the main location of the event
        LngLatAlt eventLocation = null;
        // The marker point is preferred over the region point as the event location.
        if (a.getMarker() instanceof Point)
        {
            eventLocation = ((Point) a.getMarker()).getCoordinates();
        }
        else if (a.getRegion() instanceof Point)
        {
            eventLocation = ((Point) a.getRegion()).getCoordinates();
        }

        // If a monitored location is specified, work that out and return it early
        if (a.getLocation() != null && (!TextUtils.isEmpty(a.getLocation().getIdentifier())))
        {
            // Check to see if top-level field contains region information
            if (a.getLocation().getRegion() != null)
            {
                // An alert location carrying its own region is used as is; otherwise the user's
                // copy is looked up by identifier and may be null.
                return Collections.singletonList(a.getLocation());
            }
            else
            {
                return Collections.singletonList(MonitoredLocationHelper.getMonitoredLocation(u, a.getLocation().getIdentifier()));
            }
        }
        else if (u != null && eventLocation != null)
        {
            // Find closest monitored locations based on user's monitored locations
            List<MonitoredLocation> monitoredLocations = new ArrayList<>(Arrays.asList(u.getLocations()));
            // Drops the user's locations that have no setting for this alert's event type.
            for (Iterator<MonitoredLocation> iterator = monitoredLocations.iterator(); iterator.hasNext(); )
            {
                MonitoredLocation monitoredLocation = iterator.next();
                if (MonitoredLocationHelper.findMonitoredLocationSetting(a.getEvent(), monitoredLocation) == null)
                {
                    iterator.remove();
                }
            }

            // The list is sorted nearest first, so callers may treat index 0 as the most relevant.
            Collections.sort(monitoredLocations, distanceComparator(eventLocation));

            return monitoredLocations;
        }

        // For some reason there is no monitored location(s) for the alert
        return Collections.emptyList();
    }

    /**
     * Linear scan; returns null when no disaster has the id.
     */
    @Deprecated
    public static Disaster findDisasterById(DisasterManager m, int id)
    {
        for (Disaster d : m.getDisasters())
        {
            if (d.getId() == id) {
                return d;
            }
        }

        return null;
    }

    /**
     * Populate a map with an alert marker/point/region
     * <p/>
     * <p>Optionally will also draw all the monitored location regions for the given user</p>
     *
     * @param ctx                      context
     * @param map                      the map to add the alert to
     * @param user                     the user
     * @param alert                    the alert to add
     * @param title                    a default text for the alert marker
     * @param showAffectedLocations    show affected monitored locations on map, if {@code true}
     */
    @SuppressWarnings("deprecation")
    public static void populateMap(final Context ctx, final GoogleMap map, final User user, final Alert alert,
            final ShakeMapOverlayAdapter shakemapData, final String title, boolean showAffectedLocations)
    {
        // Everything drawn earlier is cleared, so calling this again redraws from scratch.
        map.clear();

        int categoryId = getCategoryId(alert);
        int color = AlertMedia.getColorIntForAlertCategory(categoryId);

        // Use this to build up bounds of all objects added to the map
        final GeoJsonMapBoundsBuilder boundsBuilder = new GeoJsonMapBoundsBuilder();

        // Priority: loaded shakemap data, then a shakemap id to fetch, then the alert region. The
        // region is drawn in the second case only when the fetch fails.
        if (shakemapData != null && !shakemapData.isEmpty())
        {
            LatLngBounds bounds = shakemapData.populateMap(ctx, map);
            boundsBuilder.include(bounds);
        }
        else if (alert.getData() != null && alert.getData().containsKey("shakemap") && alert.getData().get(
                "shakemap") instanceof
                String)
        {
            // If a fetch is already running, or no adapter is given, nothing is drawn in this
            // branch yet.
            if (shakemapData != null && !shakemapData.isFetching())
            {
                // Fetch shakemap data from url
                shakemapData.setShakemapId((String) alert.getData().get("shakemap"));
                // The callbacks run after this method returns, so they add to the shared bounds
                // and zoom again themselves.
                shakemapData.getData(ctx, new MapOverlayAdapter.OnDataUpdateListener()
                {
                    @Override
                    public void onUpdate(MapOverlayAdapter mapOverlayAdapter)
                    {
                        LatLngBounds bounds = shakemapData.populateMap(ctx, map);
                        boundsBuilder.include(bounds);

                        //Zoom to alert
                        MapUtils.zoomToBounds(ctx, map, boundsBuilder.build(), 64, true);
                    }

                    @Override
                    public void onFailed(MapOverlayAdapter mapOverlayAdapter)
                    {
                        if (alert.getRegion() != null)
                        {
                            // Draw alert region
                            GeoJsonMapUtils.addToMap(map, alert.getRegion(), color);
                            boundsBuilder.include(alert.getRegion());
                            //Zoom to alert
                            MapUtils.zoomToBounds(ctx, map, boundsBuilder.build(), 64, true);
                        }
                    }
                });
            }
        }
        else if (alert.getRegion() != null)
        {
            // Draw alert region
            GeoJsonMapUtils.addToMap(map, alert.getRegion(), color);
            boundsBuilder.include(alert.getRegion());
        }

        // Draw alert marker
        if (alert.getMarker() instanceof Point)
        {
            Bitmap marker = AlertMedia.getMapMarkerForAlertCategory(categoryId, ctx);

            LngLatAlt coords = ((Point) alert.getMarker()).getCoordinates();
            LatLng coordinate = new LatLng(coords.getLatitude(), coords.getLongitude());

            // Draw alert marker
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(marker)).position(coordinate)
                    .title(title);

            // The reverse geocoding may block while it resolves the address, so it runs on its own
            // thread and the marker, already on the map, gets the address in its title afterwards.
            Geocoder geoCoder = new Geocoder(ctx, Locale.getDefault());
            Marker alertMarker = map.addMarker(markerOptions);
            new Thread(() -> {
                try
                {
                    List<Address> addresses = geoCoder.getFromLocation(coords.getLatitude(), coords.getLongitude(), 1);
                    // The marker title gets the first address line only when one exists; on
                    // IOException the plain title stays.
                    if (addresses != null && addresses.size() > 0)
                    {
                        Address address = addresses.get(0);
                        if (address != null && address.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(
                                address.getAddressLine(0)))
                        {
                            new Handler(Looper.getMainLooper()).post(() -> alertMarker.setTitle(title + ": " + address.getAddressLine(0)));
                        }
                    }
                }
                catch (IOException e)
                {
                }
            }).start();

            // Add marker coordinate to map bounds builder
            boundsBuilder.include(coordinate);
        }

        if (showAffectedLocations)
        {
            // Draw all monitored regions
            List<MonitoredLocation> monitoredLocations = findAffectedLocations(user, alert);
            for (MonitoredLocation location : monitoredLocations)
            {
                if (location == null || location.getRegion() == null)
                {
                    continue;
                }

                GeoJsonMapUtils.addToMap(map, location.getRegion(), AnnotationColor.MONITORED_LOCATION.getColor());
                // Only add the first location (most relevant, and often distance from center) into map bounds
                if (location == monitoredLocations.get(0))
                {
                    boundsBuilder.include(location.getRegion());
                }

                // Draw monitored location marker
                if (location.getRegion() instanceof Point)
                {
                    LatLng coordinate = new LatLng(((Point) location.getRegion()).getCoordinates().getLatitude(),
                            ((Point) location.getRegion()).getCoordinates().getLongitude());

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(AnnotationColor.MONITORED_LOCATION.getHue())).position(coordinate)
                            .title(LocalisationHelper.localise("_MAPS_MARKER_LOCATION_ACCESSIBILITYTITLE", new Mapping("LOCATION_NAME", location.getName())));
                    map.addMarker(markerOptions);
                }
            }
        }

        //Zoom map into given region
        MapUtils.zoomToBounds(ctx, map, boundsBuilder.build(), 64, true);
    }

    public static void launchAlertHelp(Context context) {
        MainApplication.launchNamedStormPage(context, "alert_help_android");
    }

    public static FragmentIntent getAlertHelpFragmentIntent() {
        return MainApplication.getFragmentIntentFromStormPageName("alert_help_android");
    }

    public static int getCategoryId(Alert alert) {
        return getCategoryId(alert, AppConfiguration.getInstance().getDisasterManager());
    }

    public static int getCategoryId(Alert alert, DisasterManager disasterManager) {
        return CategoryHelper.getCategoryId(alert, disasterManager);
    }
}
