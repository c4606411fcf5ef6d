package com.garmerex.sharedclasses.manager;

import android.content.Context;

import com.garmerex.sharedclasses.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Calls before initialise() leave the tracker null, so the send methods return false instead of
 * throwing.
 */
public class AnalyticsManager {

    private GoogleAnalytics analytics = null;
    private Tracker tracker = null;

    public AnalyticsManager() { /*Empty constructor*/ }

    /**
     * Initiates the instances of GoogleAnalytics and Tracker
     *  as well as setting some values in the tracker
     *
     * @param context Application context
     */
    public void initialise(Context context) {
        String trackingCode = context.getString(R.string.ga_tracker_code);

        // The application context is used so the shared instance does not hold onto an activity.
        analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        // Hits are batched and dispatched every 30 seconds rather than one by one.
        analytics.setLocalDispatchPeriod(30);

        tracker = analytics.newTracker(trackingCode);
        // Turns on advertising-ID collection for every hit from this tracker.
        tracker.enableAdvertisingIdCollection(true);
        // Automatic screen tracking is off, so screens are recorded only through sendPage.
        tracker.enableAutoActivityTracking(false);

        tracker.enableExceptionReporting(false);

        // A new session starts after 30 seconds of inactivity.
        tracker.setSessionTimeout(30);
        // Clears any screen name so early events are not tagged with a stale one.
        tracker.setScreenName(null);
    }

    /**
     * Send an event to Google Analytics (overload that avoids using a label)
     *
     * @param category  Event category
     * @param action    Event action
     *
     * @return          If it was possible to send the event
     */
    public boolean sendEvent(String category, String action) {
        return sendEvent(category, action, null);
    }

    /**
     * Send an event to Google Analytics
     *
     * @param category  Event category
     * @param action    Event action
     * @param label     Event label
     *
     * @return          If it was possible to send the event
     */
    public boolean sendEvent(String category, String action, String label) {
        if (tracker == null) {
            return false;
        }

        tracker.send(new HitBuilders.EventBuilder(category, action)
                        .setLabel(label)
                        .build());
        return true;
    }

    /**
     * Sends a page view to Google analytics
     *
     * @param screenName    The name (or path) of the view to send
     * @return              If it was possible to send the view
     */
    public boolean sendPage(String screenName) {
        if (tracker == null) {
            return false;
        }

        // The screen name stays on the tracker, so later events also carry it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        return true;
    }

}
