package com.garmerex.arc.shelters.manager;

import android.content.Context;

import androidx.annotation.Nullable;

import com.garmerex.arc.shelters.api.SheltersApiManager;
import com.garmerex.arc.shelters.model.ERV;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.arc.shelters.model.PointOfInterestResponse;
import com.garmerex.arc.shelters.model.Shelter;
import com.garmerex.arc.shelters.model.StaticLocation;
import com.garmerex.arc.shelters.model.VAFacility;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.callumtaylor.asynchttp.response.GsonResponseHandler;

/**
 * Holds shelters, ERVs, static locations and VA facilities, and caches them to a Kryo file.
 */
public final class PointsOfInterestManager {

    public interface OnUpdateListener {
        void onUpdate();

        void onUpdateFailed();
    }

    // Filename for a persistable (on-disk) cache of the managed Points of Interest.
    private static final String CACHE_FILE = "poi.bin";

    // Instance holder.
    private static final AtomicReference<Object> instance = new AtomicReference<>();


    // Callbacks to be invoked when the data is updated from a remote source.
    private List<OnUpdateListener> callbacks = new ArrayList<>();

    // Flag to indicate that shelters should be managed by this instance.
    private boolean isManagingShelters = false;

    // Flag to indicate that VA Facilities should be managed by this instance.
    private boolean isManagingVAFacilities = false;

    // Manager for VA Facilities. Initialised on app startup.
    private VAFacilitiesManager vaFacilitiesManager = null;

    // Kryo instance for serialising the persistable data to/from a local file.
    private Kryo serialiser = new Kryo();

    // Aggregate data structure to hold all persistable data.
    private PersistableData data = new PersistableData();

    /**
     * Returns the single global instance of the Points of Interest Manager (lazily created
     * if necessary).
     *
     * @return Single instance of {@link PointsOfInterestManager}
     */
    public static PointsOfInterestManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance has been set yet.
        Object inst = instance.get();
        if (inst == null) {
            synchronized (instance) {
                // Test again once the lock is held.
                inst = instance.get();
                if (inst == null) {
                    inst = new PointsOfInterestManager();
                    instance.set(inst);
                }
            }
        }
        // The instance itself is never stored as the value, so this always returns the manager.
        return (PointsOfInterestManager) (inst == instance ? null : inst);
    }

    public boolean isManagingShelters() {
        return isManagingShelters;
    }

    public void setManagingShelters(boolean isManagingShelters) {
        this.isManagingShelters = isManagingShelters;
    }

    public boolean isManagingVAFacilities() {
        return isManagingVAFacilities;
    }

    public void setManagingVAFacilities(boolean isManagingVAFacilities) {
        this.isManagingVAFacilities = isManagingVAFacilities;
    }

    public List<ERV> getErvs() {
        return data.getErvs();
    }

    public Map<String, List<VAFacility>> getFacilitiesByType() {
        return data.getFacilitiesByType();
    }

    public List<StaticLocation> getLocations() {
        return data.getLocations();
    }

    public List<Shelter> getShelters() {
        return data.getShelters();
    }

    /**
     * Setter for this {@link PointsOfInterestManager}'s list of {@link ERV}s.
     * Accepts a {@link List} of {@link ERV}s, it is made available using {@link #getErvs()} method.
     *
     * @param ervs List of {@link ERV}
     */
    public void setErvs(List<ERV> ervs) {
        data.setErvs(ervs);
    }

    /**
     * Setter for this {@link PointsOfInterestManager}'s {@link VAFacility}s, classified by type.
     * Accepts a {@link Map} of {@link List}s, it is made available using
     * {@link #getFacilitiesByType()} method.
     *
     * @param facilities facilities grouped by type
     */
    public void setFacilitiesByType(Map<String, List<VAFacility>> facilities) {
        data.setFacilitiesByType(facilities);
    }

    /**
     * Setter for this {@link PointsOfInterestManager}'s list of {@link StaticLocation}s.
     * Accepts a {@link List} of {@link StaticLocation}s, it is made available using
     * {@link #getLocations()} method.
     *
     * @param locations List of {@link StaticLocation}
     */
    public void setLocations(List<StaticLocation> locations) {
        data.setLocations(locations);
    }

    /**
     * Setter for this {@link PointsOfInterestManager}'s list of {@link Shelter}s.
     * Accepts a {@link List} of {@link Shelter}s, it is made available using
     * {@link #getShelters()} method.
     *
     * @param shelters List of {@link Shelter}
     */
    public void setShelters(List<Shelter> shelters) {
        data.setShelters(shelters);
    }

    /**
     * Called once on app startup to initialise this manager.
     *
     * @param ctx                 Context
     * @param inputStreamSupplier Supplier for input streams to read data from local source.
     */
    public void initialise(Context ctx, VAFacilitiesManager.InputStreamSupplier inputStreamSupplier) {
        // Initialise VA Facilities manager (needed for local initialisation, not just remote updates).
        this.vaFacilitiesManager = new VAFacilitiesManager(inputStreamSupplier);

        // Read initial data off disk
        String filePath = ctx.getFilesDir().getAbsolutePath() + "/" + CACHE_FILE;
        File cacheFile = new File(filePath);
        if (cacheFile.exists()) {
            try (Input input = new Input(new FileInputStream(filePath))) {
                // Replaces all in-memory data with the cached copy; a corrupt file leaves the
                // defaults in place.
                data = serialiser.readObject(input, PersistableData.class);


            } catch (Exception e) {
                // Read failure; keep the current data
            }
        }
    }

    /**
     * @return VA Facilities, as a flat list.
     */
    public List<PointOfInterest> getFacilities() {
        List<PointOfInterest> facilities = new ArrayList<>();
        // Returns an empty list whenever facilities are not managed, even if data is held.
        if (isManagingVAFacilities) {
            if (getFacilitiesByType() != null) {
                for (List<VAFacility> typeFacilities : getFacilitiesByType().values()) {
                    facilities.addAll(typeFacilities);
                }
            }
        }
        return facilities;
    }

    /**
     * @return "Points of Interest", from all sources (ERVs, Locations, VA Facilities, and Shelters)
     */
    public List<PointOfInterest> getPointsOfInterest() {
        // Shelter sources come first, followed by VA facilities.
        List<PointOfInterest> pois = new ArrayList<>();
        pois.addAll(getShelterPointsOfInterest());
        pois.addAll(getFacilities());
        return pois;
    }

    /**
     * @return "Points of Interest", from the shelters sources (ERVs, Locations, and Shelters)
     */
    public List<PointOfInterest> getShelterPointsOfInterest() {
        List<PointOfInterest> pois = new ArrayList<>();
        // Nothing from ERVs, locations or shelters is returned unless shelters are managed.
        if (isManagingShelters) {
            if (getErvs() != null) {
                pois.addAll(getErvs());
            }
            if (getLocations() != null) {
                pois.addAll(getLocations());
            }
            if (getShelters() != null) {
                pois.addAll(getShelters());
            }
        }
        return pois;
    }

    /**
     * Register with this {@link PointsOfInterestManager} to receive callbacks if it updates.
     *
     * @param callback Callback to be invoked when updated.
     */
    public void registerCallback(final OnUpdateListener callback) {
        // Callbacks are kept for the life of the manager; there is no removal.
        this.callbacks.add(callback);
    }

    /**
     * Requests that this manager update all managed data types.
     * Calls completion callback (if supplied) once complete.
     *
     * @param ctx      Context
     * @param callback Callback to be invoked once update is complete.
     */
    public void update(final Context ctx, final OnUpdateListener callback) {
        // One pending request per managed type, so the latch reaches zero after every request
        // reports.
        int requestCount = 0;
        if (isManagingShelters) {
            ++requestCount;
        }
        if (isManagingVAFacilities) {
            ++requestCount;
        }
        final CountDownLatch latch = new CountDownLatch(requestCount);
        // With nothing managed the latch starts at zero and the callback is invoked straight away.
        if (latch.getCount() == 0 && callback != null) {
            // (Will only occur if no managed data types have been requested).
            callback.onUpdate();
        }
        // Create a callback to invoke on completion of each request (counting down the latch and
        // invoking provided callback when complete).
        final OnUpdateListener listener = new OnUpdateListener() {
            // Any single failure marks the whole update failed, even if the other request
            // succeeds.
            boolean failed = false;

            @Override
            public void onUpdate() {
                latch.countDown();
                // Only the completion that brings the count to zero notifies the caller, exactly
                // once.
                if (latch.getCount() == 0 && callback != null) {
                    if (failed) {
                        callback.onUpdateFailed();
                    } else {
                        callback.onUpdate();
                    }
                }
            }

            @Override
            public void onUpdateFailed() {
                failed = true;
                // Counts the failed request down like a success so the latch still completes.
                onUpdate();
            }
        };

        // Create and perform requests (for all managed data types)
        if (isManagingShelters) {
            // Both requests share the listener; the count was fixed above, so these checks must
            // match those flags.
            updateShelters(ctx, listener);
        }
        if (isManagingVAFacilities) {
            updateVaFacilities(ctx, listener);
        }
    }

    /**
     * Request updates for Shelter data (from the shelters API), including ERVs, Locations and
     * shelters (but not VA Facilities).
     *
     * @param ctx      Context
     * @param listener Callback to receive update-completed notification
     */
    public void updateShelters(final Context ctx, final OnUpdateListener listener) {
        GsonResponseHandler<PointOfInterestResponse> handler = new GsonResponseHandler<PointOfInterestResponse>(PointOfInterestResponse.class) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Any 2xx or 3xx status counts as success, e.g. 204 passes and 404 fails.
                boolean success = 200 <= getConnectionInfo().responseCode
                        && getConnectionInfo().responseCode < 400;
                PointOfInterestResponse content = this.getContent();

                if (success && content != null) {
                    // Null sections in the response leave the previously held lists untouched.
                    if (content.getErvs() != null) {
                        setErvs(content.getErvs());
                    }
                    if (content.getLocations() != null) {
                        setLocations(content.getLocations());
                    }
                    if (content.getShelters() != null) {
                        setShelters(content.getShelters());
                    }

                    // Persisted before listeners run, so they see data that is already on disk.
                    saveState(ctx, data);

                    if (listener != null) {
                        listener.onUpdate();
                    }

                    // An exception from one registered callback stops the remaining callbacks in
                    // the loop.
                    try {
                        for (OnUpdateListener callback : callbacks) {
                            callback.onUpdate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onUpdateFailed();
                    }

                    try {
                        for (OnUpdateListener callback : callbacks) {
                            callback.onUpdateFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        SheltersApiManager.getInstance().getPointsOfInterest(ctx.getPackageName(), handler);
    }

    /**
     * Triggers VA Facility updates (from the local source).
     *
     * @param ctx      Context
     * @param listener Callback to receive update-completed notification.
     */
    public void updateVaFacilities(final Context ctx, @Nullable OnUpdateListener listener) {
        // Read from the local source synchronously, so the listener fires before this method
        // returns.
        Map<String, List<VAFacility>> locationsByType = this.vaFacilitiesManager.getFacilitiesByType(ctx);
        data.setFacilitiesByType(locationsByType);
        saveState(ctx, data);

        if (listener != null) {
            listener.onUpdate();
        }

        try {
            for (OnUpdateListener callback : callbacks) {
                callback.onUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the managed data to a local file.
     *
     * @param ctx  Context
     * @param data Data to persist
     */
    private synchronized void saveState(Context ctx, PersistableData data) {
        String filePath = ctx.getFilesDir().getAbsolutePath() + "/" + CACHE_FILE;
        try (Output output = new Output(new FileOutputStream(filePath))) {
            // Overwrites the previous cache file wholesale; a failed write leaves the data in memory.
            serialiser.writeObject(output, data);
        } catch (FileNotFoundException | KryoException e) {
            e.printStackTrace();
        }

    }


    /**
     * Aggregate data structure to hold all data which is capable of being persisted to disk.
     * Use Lombok to generate getters/setters.
     */
    @NoArgsConstructor
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class PersistableData {

        /**
         * ERVs
         */
        private List<ERV> ervs = new ArrayList<>();

        /**
         * Static Locations
         */
        private List<StaticLocation> locations = new ArrayList<>();

        /**
         * Shelters
         */
        private List<Shelter> shelters = new ArrayList<>();

        /**
         * VA Locations, grouped by facility type
         */
        private Map<String, List<VAFacility>> facilitiesByType = new HashMap<>();
    }


}
