package com.garmerex.arc.lib.event;

import com.garmerex.alerts.model.MonitoredLocation;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * MonitoredLocationChangedEvent: Event that indicates a MonitoredLocation has been changed in some way and the rest of the app that is
 * observing for the change should update itself
 */
@Data
@AllArgsConstructor
public class MonitoredLocationChangedEvent {

    private MonitoredLocation monitoredLocation;
    private SyncStatus syncStatus;

    /**
     * The remote states always imply that the local save succeeded; no state describes a failed
     * local save.
     */
    public enum SyncStatus {
        /** Event indicates the location has been saved locally. It has not been shared to the remote server */
        SAVED_LOCALLY,
        /** Event indicates the location is in the process of being saved remotely but was successfully saved locally */
        SAVING_REMOTELY,
        /** Event indicates the location has been saved remotely and locally */
        SAVED_REMOTELY,
        /** Event indicates the location has failed to save remotely though it was saved locally successfully */
        FAILED_REMOTELY;
    }
}
