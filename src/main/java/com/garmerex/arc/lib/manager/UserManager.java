/*
 * Keeps the app's single user record (its devices and monitored locations) in memory, saves it to
 * a file with two timestamps in the default shared preferences, and pushes it to the alerts API.
 * Loading reads from disk first; if that fails it creates or fetches the user on the server, and
 * for a new user it locates the device once and registers that position as a location. Each local
 * change to locations records a modification time, saves, posts a SAVED_LOCALLY event and then
 * sends the whole location list; a successful send records the time the request started. A tracked
 * location is refreshed by a periodic tracker guarded by LOCATION_TRACKER_LOCK, and a 410 response
 * deletes the user and recreates it with the same locations. initialise must run before any method
 * that reads the context or the file path.
 */
package com.garmerex.arc.lib.manager;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationOption;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.util.AddressFormatter;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.event.CurrentLocationTrackingEnabledEvent;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.CacheHelper;
import com.garmerex.arc.lib.helper.MessagingHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.arc.lib.helper.SerialiseHelper;
import com.garmerex.arc.lib.util.DeviceUtils;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.Point;
import com.garmerex.sharedclasses.SmartWatchDataLink;
import com.garmerex.sharedclasses.handler.ResponseHandler;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.BearingTask;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;
import net.atomcode.bearing.location.PeriodicLocationTask;
import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.ConnectionInfo;
import net.callumtaylor.asynchttp.response.JsonResponseHandler;

public class UserManager {

    /**
     * Guards creating, cancelling and clearing locationTracker, so that startTracking and
     * unregisterLocation never leave two trackers running or cancel a tracker mid-replacement.
     */
    public static final Object LOCATION_TRACKER_LOCK = new Object();

    /**
     * Appended to the app's files directory by getUserFilePath, so it keeps its leading slash.
     */
    public static final String USER_FILE_NAME = "/user";

    /**
     * Relative path formatted with the user id and appended to ModuleSettings.ALERTS_BASE_URL plus
     * ALERTS_VERSION by replaceBrokenUser.
     */
    public static final String API_USER_BROKEN = "users/%s/broken/";

    /**
     * Preference keys for the two timestamps; save writes both and restoreFromDisk reads both,
     * defaulting to 0.
     */
    private static final String KEY_LOCATIONS_LAST_MODIFICATION_TIME = "locations_last_modified";
    private static final String KEY_LOCATIONS_LAST_SYNC_TIME = "locations_last_synced";
    /**
     * Boxed, but unboxed when compared with the int responseCode in attemptToFixUserIfBroken.
     */
    private static final Integer BROKEN_USER_HTTP_RESPONSE_CODE = 410;

    private final AlertsAPIManager alertsApi;
    /**
     * Null until initialise runs, which is what isInitialised tests.
     */
    private Context applicationContext;

    // User and state related fields
    private User user = new User();
    /**
     * Milliseconds of the last local change to the locations, compared with locationsLastSynced to
     * tell whether the server copy is stale.
     */
    private AtomicLong locationsLastModified = new AtomicLong(0);
    /**
     * Start time of the last successful location upload, or the time the user was fetched from the
     * server.
     */
    private AtomicLong locationsLastSynced = new AtomicLong(0);
    /**
     * Non-null only while a periodic tracker is running; replaced or cleared only under
     * LOCATION_TRACKER_LOCK.
     */
    private PeriodicLocationTask locationTracker = null;

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns the live counter rather than its value, so callers can read or set it directly.
     */
    public AtomicLong getLocationsLastModified() {
        return this.locationsLastModified;
    }

    /**
     * Drops the in-memory user so the server request starts from an empty record;
     * restoreFromServer then attaches the current device.
     */
    public void createNewUser(RetrieveUserHandler retrieveUserHandler) {
        user = new User();
        restoreFromServer(retrieveUserHandler);
    }

    public enum RegistrationType {
        NEW_USER,
        EXISTING_USER
    }

    /**
     * Status and failure codes share the values 0 to 3, so a number means something only by its
     * argument position: status takes LOCATION_*, failCode takes FAILURE_*.
     */
    public interface RegisterLocationHandler {
        int FAILURE_NONE = 0;
        int FAILURE_NETWORK = 1;
        int FAILURE_DUPLICATE = 2;
        int FAILURE_PERMISSIONS = 3;
        int FAILURE_SETTINGS = 4;

        int LOCATION_CREATED = 0;
        int LOCATION_UPDATED = 1;
        int LOCATION_DELETED = 2;
        int LOCATION_FAILED = 3;

        void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location);
    }

    /**
     * Extends the location handler because load and restoreFromServer report both the user
     * retrieval and the follow-up location outcome through one object.
     */
    public interface RetrieveUserHandler extends RegisterLocationHandler {
        void onUserRetrievalStart();

        void onUserRetrievalFinished(boolean failed, RegistrationType registrationType);
    }

    public UserManager(AlertsAPIManager alertsApi) {
        this.alertsApi = alertsApi;
    }

    public long getLocationsLastSynced() {
        return locationsLastSynced.get();
    }

    public boolean isTrackerActive() {
        return locationTracker != null;
    }

    public String getUserFilePath() {
        return applicationContext.getFilesDir().getAbsolutePath() + USER_FILE_NAME;
    }

    public void initialise(Context context) {
        applicationContext = context.getApplicationContext();
        restoreFromDisk();
    }

    public boolean isInitialised() {
        return applicationContext != null;
    }

    /**
     * Equal times count as synced, e.g. modified 1200 and synced 1200 gives true, while modified
     * 1300 and synced 1200 gives false.
     */
    public boolean areLocationsSyncedWithServer() {
        return locationsLastModified.get() <= locationsLastSynced.get();
    }

    /**
     * A valid file on disk reports EXISTING_USER and LOCATION_UPDATED with no location and makes
     * no network call. Any exception, including from the server path, falls back to a brand-new
     * user.
     */
    public void load(RetrieveUserHandler retrieveUserHandler) {
        try {
            if (restoreFromDisk()) {
                retrieveUserHandler.onUserRetrievalFinished(false, RegistrationType.EXISTING_USER);
                retrieveUserHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_UPDATED, RegisterLocationHandler.FAILURE_NONE, null);
            } else {
                restoreFromServer(retrieveUserHandler);
            }
        } catch (Exception e) {
            Log.e("3SC", "Unexpected error during user initialisation, create new user instead...", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            createNewUser(retrieveUserHandler);
        }
    }

    /**
     * Matches devices by Android id. If none matches, it appends a new Device built from the
     * model, app id and push token, growing the array by one, and returns true. It returns false
     * when the device is already listed.
     */
    private boolean registerCurrentDevice() {
        String deviceId = DeviceUtils.getAndroidId(applicationContext);

        boolean found = false;
        Device[] devices = user.getDevices();

        for (Device device : devices) {
            if (device.getIdentifier().equals(deviceId)) {
                found = true;
                break;
            }
        }

        if (!found) {
            Device device = new Device();
            device.setName(Build.MODEL);
            device.setSystem(ContentSettings.getInstance().getAppId());
            device.setIdentifier(deviceId);
            device.setToken(AppConfiguration.getInstance().getSettingsManager().getPushToken(applicationContext));

            devices = Arrays.copyOf(devices, devices.length + 1);
            devices[devices.length - 1] = device;
            user.setDevices(devices);

            return true;
        }
        return false;
    }

    public BearingTask registerCurrentLocation(final boolean track, final RegisterLocationHandler registerLocationHandler) {
        // Each failed check posts a tracking-disabled event, reports LOCATION_FAILED with its own
        // failure code and returns null, so callers get no task to cancel.
        if (!PermissionHelper.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            BusHelper.getInstance().post(new CurrentLocationTrackingEnabledEvent(false));
            registerLocationHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_PERMISSIONS, null);
            return null;
        } else if (!Bearing.isLocationServicesAvailable(applicationContext)) {
            BusHelper.getInstance().post(new CurrentLocationTrackingEnabledEvent(false));
            registerLocationHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_SETTINGS, null);
            return null;
        }

        // One-shot, low-accuracy fix that may use a cached location up to 1000*60*30 = 1,800,000
        // ms (30 minutes) old.
        return Bearing.with(applicationContext)
                .locate()
                .fallback(1, 30000)
                .accuracy(Accuracy.LOW)
                .cache(true, 1000 * 60 * 30)
                .listen(new LocationListener() {
                    @Override
                    public void onFailure() {
                        super.onFailure();

                        BusHelper.getInstance().post(new CurrentLocationTrackingEnabledEvent(false));
                        registerLocationHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_NETWORK, null);
                    }

                    @Override
                    public void onUpdate(Location location) {
                        // The track flag passes through, so a fix either updates the tracked
                        // location or is reverse-geocoded into a fixed one.
                        UserManager.this.onLocationUpdate(location, track, registerLocationHandler);
                    }
                })
                .start();
    }

    public MonitoredLocation registerLocation(Location location, Address address, boolean track, RegisterLocationHandler registerLocationHandler) {
        // Uses the radius from the location_default_radius_miles integer resource.
        return registerLocation(location, address, applicationContext.getResources().getInteger(R.integer.location_default_radius_miles), track, registerLocationHandler);
    }

    public MonitoredLocation registerLocation(Location location, Address address, int radius, boolean track, RegisterLocationHandler registerLocationHandler) {
        boolean pushToServer = false;
        // Only tracked registrations reuse an existing location. A fixed registration always
        // creates a new entry, so repeated calls add duplicates.
        MonitoredLocation monitoredLocation = track ? MonitoredLocationHelper.getTrackedLocation(user) : null;

        if (monitoredLocation == null) {
            if (track) {
                monitoredLocation = new MonitoredLocation();
                monitoredLocation.setName(LocalisationHelper.localise("_MONITOR_LOCATION_CURRENT"));
            } else {
                monitoredLocation = MonitoredLocationHelper.createMonitoredLocationFromAddress(address, radius);
            }

            // The identifier is the current time in milliseconds in base 36; e.g. 46656 ms would
            // give "1000". Two registrations in the same millisecond would share an id.
            monitoredLocation.setIdentifier(Long.toString(System.currentTimeMillis(), 36));

            MonitoredLocationOption options = new MonitoredLocationOption();
            options.setTracked(track);
            monitoredLocation.setOptions(options);

            MonitoredLocationHelper.addDefaultSettingsToLocation(applicationContext, AppConfiguration.getInstance().getDisasterManager(), monitoredLocation);
            MonitoredLocationHelper.addMonitoredLocation(user, monitoredLocation);

            if (track) {
                // Only now is there a tracked place for the tracker to follow.
                startTracking();
            }

            // Despite its name, this flag only selects the status passed to syncToServer,
            // LOCATION_CREATED for a new entry and LOCATION_UPDATED otherwise. The server is
            // synced on both paths.
            pushToServer = true;
        }

        if (track) {
            // GeoJSON order: longitude first, then latitude.
            LngLatAlt coordinates = new LngLatAlt(location.getLongitude(), location.getLatitude());
            Point point = new Point(coordinates);
            // Tracked locations have their region and address overwritten on each fix; fixed
            // locations keep what createMonitoredLocationFromAddress built.
            monitoredLocation.setRegion(point);

            if (address != null) {
                AddressFormatter formatter = new AddressFormatter(address);
                monitoredLocation.setAddress(formatter.includeAllLines().build());
            } else {
                // Without a geocoded address the text is latitude then longitude, e.g. "51.5,
                // -0.12", the reverse of the point's order.
                monitoredLocation.setAddress(String.format("%s, %s", location.getLatitude(), location.getLongitude()));
            }
        }

        // Stamped before save, so the persisted timestamps show unsynced changes until
        // syncToServer succeeds, even if the app stops in between.
        locationsLastModified.set(System.currentTimeMillis());

        save();

        BusHelper.getInstance().post(new MonitoredLocationChangedEvent(monitoredLocation, MonitoredLocationChangedEvent.SyncStatus.SAVED_LOCALLY));
        // The location is saved and announced locally before the upload starts, so listeners see
        // SAVED_LOCALLY before any remote status.
        syncToServer(monitoredLocation, registerLocationHandler, pushToServer ? RegisterLocationHandler.LOCATION_CREATED : RegisterLocationHandler.LOCATION_UPDATED);

        return monitoredLocation;
    }

    /**
     * Synchronized like save, so a read never overlaps a write of the same file. If the file is
     * missing it returns false and leaves the current user as it is.
     */
    private synchronized boolean restoreFromDisk() {
        boolean success = false;
        String filename = getUserFilePath();

        if (AppConfiguration.getInstance().getFileManager().fileExists(filename)) {
            String data = AppConfiguration.getInstance().getFileManager().readFile(filename);
            User localUser = SerialiseHelper.deserialize(data, User.class);
            // Assigned before the check, so on an invalid file the else branch must replace it.
            // Otherwise user could stay null or have no id.
            user = localUser;

            // A user counts as valid only if it deserialised and has a non-empty id. Only then are
            // the timestamps restored and tracking restarted.
            if (localUser != null && !TextUtils.isEmpty(user.getId())) {
                locationsLastModified.set(PreferenceManager.getDefaultSharedPreferences(applicationContext).getLong(KEY_LOCATIONS_LAST_MODIFICATION_TIME, 0));
                locationsLastSynced.set(PreferenceManager.getDefaultSharedPreferences(applicationContext).getLong(KEY_LOCATIONS_LAST_SYNC_TIME, 0));

                startTracking();

                success = true;

            } else {
                // User may not be valid
                user = new User();
                FirebaseCrashlytics.getInstance().recordException(new Throwable("RestoreFromDisk user failed even though the file exists"));
            }
        }

        return success;
    }

    /**
     * Notifies start, attaches this device only when the user has none, and posts the user to
     * createUser. The outcome arrives through onFinish for failures and onSuccess for successes.
     */
    public void restoreFromServer(final RetrieveUserHandler retrieveUserHandler) {
        retrieveUserHandler.onUserRetrievalStart();
        if(user.getDevices() == null || user.getDevices().length == 0) {
            registerCurrentDevice();
        }
        alertsApi.createUser(user, new JsonResponseHandler() {
            // Always reassigned in onSuccess before it is used, so the initial value is never
            // read.
            RegistrationType registrationType = RegistrationType.NEW_USER;

            @Override
            public void onFinish() {
                // Integer division puts the status class in the hundreds digit: 201/100 = 2 counts
                // as success, while 410/100 = 4 or 500/100 = 5 counts as failure.
                boolean failure = getConnectionInfo().responseCode / 100 != 2;

                if (failure) {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(String.format("Could not create user: %s %s", getConnectionInfo(), user)));
                    // Failure reports EXISTING_USER with failed set to true, then a network
                    // location failure, so handlers get both callbacks as on success.
                    retrieveUserHandler.onUserRetrievalFinished(true, RegistrationType.EXISTING_USER);
                    retrieveUserHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_NETWORK, null);
                }
            }

            @Override
            public void onSuccess() {
                user = AlertBuilder.getGsonBuilder().fromJson(getContent(), User.class);

                // A null result is only recorded; the rest of the method continues with user set
                // to null.
                if (user == null) {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("Server returned a null user"));
                }

                locationsLastSynced.set(System.currentTimeMillis());
                // Both timestamps get the same value, so areLocationsSyncedWithServer is true
                // straight after a server fetch.
                locationsLastModified.set(locationsLastSynced.get());

                save();

                // HTTP 201 Created means the server made a new user; any other 2xx means it
                // matched an existing one.
                if (getConnectionInfo().responseCode == HttpURLConnection.HTTP_CREATED) {
                    registrationType = RegistrationType.NEW_USER;
                } else {
                    registrationType = RegistrationType.EXISTING_USER;
                }

                initiateRegisterCurrentLocation(registrationType, retrieveUserHandler);
            }
        });
    }

    public void syncToServer() {
        // With no handler, the LOCATION_CREATED status is never delivered, and the events carry a
        // null location.
        syncToServer(null, null, RegisterLocationHandler.LOCATION_CREATED);
    }

    /**
     * Uploads the whole user's location list, not just one location; the location argument only
     * labels the events and the callback. The alerts cache is cleared first so later alert fetches
     * don't serve results for the old locations.
     */
    public void syncToServer(final MonitoredLocation location, final RegisterLocationHandler registerLocationHandler, final int success) {
        BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location, MonitoredLocationChangedEvent.SyncStatus.SAVING_REMOTELY));

        CacheHelper.clearAlertsCache(applicationContext);

        // Captured before the request so edits made during the upload stay unsynced: a sync
        // started at 1000 with an edit at 1050 sets synced to 1000, and 1050 > 1000 keeps
        // areLocationsSyncedWithServer false.
        final long syncTime = System.currentTimeMillis();

        alertsApi.updateUserLocations(getUser(), new JsonResponseHandler() {
            @Override
            public void onSuccess() {
                // Result is handled in onFinish
            }

            @Override
            public void onFinish() {
                // The result depends only on the status code, using the same hundreds-digit test
                // as restoreFromServer.
                if (getConnectionInfo().responseCode / 100 != 2) {
                    BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location, MonitoredLocationChangedEvent.SyncStatus.FAILED_REMOTELY));

                    if (registerLocationHandler != null) {
                        registerLocationHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_NETWORK, location);
                    }
                } else {
                    locationsLastSynced.set(syncTime);

                    // Saves so the new sync timestamp survives a restart.
                    save();

                    BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location, MonitoredLocationChangedEvent.SyncStatus.SAVED_REMOTELY));

                    if (registerLocationHandler != null) {
                        registerLocationHandler.onUserLocationTaskFinished(success, RegisterLocationHandler.FAILURE_NONE, location);
                    }
                }
            }
        });
    }

    /**
     * Reports retrieval success first. A new user then gets one untracked fix, reverse-geocoded
     * into a fixed location; an existing user gets LOCATION_UPDATED with no location, and tracking
     * resumes if it has a tracked place.
     */
    public void initiateRegisterCurrentLocation(RegistrationType registrationType, RetrieveUserHandler retrieveUserHandler) {
        retrieveUserHandler.onUserRetrievalFinished(false, registrationType);

        if (registrationType == RegistrationType.NEW_USER) {
            registerCurrentLocation(false, retrieveUserHandler);
        } else {
            retrieveUserHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_UPDATED, RegisterLocationHandler.FAILURE_NONE, null);
            startTracking();
        }
    }

    /**
     * Writes the user file, then both timestamps; apply() commits the preference change in memory
     * at once and writes it to disk in the background.
     */
    public synchronized void save() {
        AppConfiguration.getInstance().getFileManager().writeFile(getUserFilePath(), getUser());

        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                .putLong(KEY_LOCATIONS_LAST_MODIFICATION_TIME, locationsLastModified.get())
                .putLong(KEY_LOCATIONS_LAST_SYNC_TIME, locationsLastSynced.get())
                .apply();
    }

    public static String getTrackingPermissionToCheck() {
        // From Android 10 (API 29) tracking needs background location permission; before that,
        // fine location is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Need to check for background location
            return Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        } else {
            return Manifest.permission.ACCESS_FINE_LOCATION;
        }
    }

    /**
     * Does nothing when the user has no tracked location. With permission, it cancels any previous
     * tracker so that only one runs, then starts a new one and posts tracking-enabled. Without
     * permission, it removes the tracked location through unregisterLocation, which also syncs the
     * deletion to the server.
     */
    private void startTracking() {
        MonitoredLocation monitoredLocation = MonitoredLocationHelper.getTrackedLocation(user);

        if (monitoredLocation == null) {
            return;
        }

        if (PermissionHelper.hasPermission(applicationContext, getTrackingPermissionToCheck())) {
            synchronized (LOCATION_TRACKER_LOCK) {
                if (locationTracker != null) {
                    locationTracker.cancel();
                }

                locationTracker = (PeriodicLocationTask) Bearing.with(applicationContext)
                        .track()
                        .accuracy(Accuracy.LOW)
                        .listen(new LocationListener() {
                            @Override
                            public void onFailure() {
                                super.onFailure();
                            }

                            @Override
                            public void onUpdate(Location location) {
                                // Each periodic fix goes through the tracked branch of
                                // onLocationUpdate, so every update rewrites the tracked location
                                // and uploads the full list.
                                onLocationUpdate(location, true, null);
                            }
                        })
                        .start();

                BusHelper.getInstance().post(new CurrentLocationTrackingEnabledEvent(true));
            }
        } else {
            unregisterLocation(monitoredLocation, null);
        }
    }

    /**
     * Follows the same local-then-remote order as registerLocation, with LOCATION_DELETED as the
     * success status.
     */
    public void unregisterLocation(MonitoredLocation monitoredLocation, RegisterLocationHandler registerLocationHandler) {
        MonitoredLocationHelper.removeMonitoredLocation(user, monitoredLocation);

        locationsLastModified.set(System.currentTimeMillis());

        save();

        BusHelper.getInstance().post(new MonitoredLocationChangedEvent(monitoredLocation, MonitoredLocationChangedEvent.SyncStatus.SAVED_LOCALLY));
        syncToServer(monitoredLocation, registerLocationHandler, RegisterLocationHandler.LOCATION_DELETED);

        // The tracker is stopped only when the removed location was tracked and no other tracked
        // location remains.
        if (monitoredLocation.getOptions().isTracked() && MonitoredLocationHelper.getTrackedLocation(user) == null) {
            BusHelper.getInstance().post(new CurrentLocationTrackingEnabledEvent(false));

            synchronized (LOCATION_TRACKER_LOCK) {
                if (locationTracker != null) {
                    locationTracker.cancel();
                    locationTracker = null;
                }
            }
        }

        // With no locations left, a SmartWatchDataLink is started with path "/none" and an empty
        // string.
        if (user.getLocations().length == 0) {
            new SmartWatchDataLink("/none", "", applicationContext).start();
        }
    }

    public void updateLocation(MonitoredLocation monitoredLocation, RegisterLocationHandler registerLocationHandler) {
        boolean found = false;
        // Matches by identifier and replaces the entry in the array returned by getLocations. An
        // unknown identifier returns early with no save, sync, event or callback.
        for (int i = 0, length = getUser().getLocations().length; i < length; i++) {
            if (getUser().getLocations()[i].getIdentifier().equals(monitoredLocation.getIdentifier())) {
                found = true;
                getUser().getLocations()[i] = monitoredLocation;
                break;
            }
        }

        if (!found) {
            return;
        }

        locationsLastModified.set(System.currentTimeMillis());

        save();

        BusHelper.getInstance().post(new MonitoredLocationChangedEvent(monitoredLocation, MonitoredLocationChangedEvent.SyncStatus.SAVED_LOCALLY));
        syncToServer(monitoredLocation, registerLocationHandler, RegisterLocationHandler.LOCATION_UPDATED);
    }

    private void onLocationUpdate(final Location location, final boolean track, final RegisterLocationHandler registerLocationHandler) {
        // Tracked fixes skip geocoding and are stored with a coordinate address. Untracked fixes
        // need the tracking permission (background location on Android 10 and later) before they
        // are reverse-geocoded.
        if (track) {
            registerLocation(location, null, track, registerLocationHandler);
        } else {
            if (!PermissionHelper.hasPermission(applicationContext, getTrackingPermissionToCheck())) {
                registerLocationHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_PERMISSIONS, null);
                return;
            }

            Bearing.with(applicationContext)
                    .geocode(location)
                    .listen(new GeocodingTask.Listener() {
                        @Override
                        public void onFailure() {
                            registerLocationHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_NETWORK, null);
                        }

                        @Override
                        public void onSuccess(List<Address> addressList) {
                            // An empty geocoder result is reported the same way as a geocoding
                            // failure, as FAILURE_NETWORK; otherwise only the first address is
                            // used.
                            if (addressList.isEmpty()) {
                                registerLocationHandler.onUserLocationTaskFinished(RegisterLocationHandler.LOCATION_FAILED, RegisterLocationHandler.FAILURE_NETWORK, null);
                            } else {
                                registerLocation(location, addressList.get(0), track, registerLocationHandler);
                            }
                        }
                    })
                    .start();
        }
    }

    //This function checks if response code is BROKEN_USER_HTTP_RESPONSE_CODE and if yes, it removes the broken user and replace it with a new one
    public boolean attemptToFixUserIfBroken(final Context context, ConnectionInfo info) {
        // Returning true means the replacement has started, not that it finished; any other status
        // code leaves the user unchanged.
        if (info.responseCode == BROKEN_USER_HTTP_RESPONSE_CODE) {
            replaceBrokenUser(context, user);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The new user gets a clone of the location array; the clone is shallow, so both users share
     * the same MonitoredLocation objects. The current user is swapped out and re-created on the
     * server only after the delete call succeeds. The handler then sets the crash-reporting user
     * id and stores the messaging token for the new user.
     */
    private void replaceBrokenUser(final Context context, final User user) {
        //Copy monitored locations to a new user
        final User newUser = new User();
        MonitoredLocation[] monitoredLocations = user.getLocations().clone();
        newUser.setLocations(monitoredLocations);

        //Set a UserRetrievalHandler to store the firebase token for the new user on completion
        final UserManager.RetrieveUserHandler handler = new UserManager.RetrieveUserHandler() {
            @Override
            public void onUserRetrievalStart() {
                //Optional Implementation
            }

            @Override
            public void onUserRetrievalFinished(boolean failed, UserManager.RegistrationType registrationType) {
                if (!failed) {
                    if (getUser() != null) {
                        FirebaseCrashlytics.getInstance().setUserId(getUser().getId());
                    }
                    MessagingHelper.storeToken(context, UserManager.this);
                }
            }

            @Override
            public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location) {
                //Optional Implementation
            }
        };

        //Send a delete call for the existing broken user and create a new user from response
        AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);

        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                UserManager.this.setUser(newUser);
                restoreFromServer(handler);
            }
        };

        // The id comes from the user argument, which is this.user when called from
        // attemptToFixUserIfBroken.
        client.delete(String.format(API_USER_BROKEN, user.getId()), responseHandler);
    }
}
