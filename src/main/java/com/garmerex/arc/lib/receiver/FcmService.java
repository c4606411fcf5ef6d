/*
 * Handles incoming push messages. It checks that the data payload carries a type and a message,
 * then converts the message text. An "alert" shows an alert notification unless the same id was
 * let through in the last ten minutes, tracked in shared preferences; a "default" shows a general
 * notification with an optional url. Both start a watch data link on "/notification" with the
 * payload id. Missing fields and unknown types are recorded to Crashlytics and the message is
 * dropped, and new tokens are stored only once a user manager exists.
 */
package com.garmerex.arc.lib.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.MessagingHelper;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.sharedclasses.SmartWatchDataLink;
import com.garmerex.sharedclasses.util.DistanceTextUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * A {@link FirebaseMessagingService} that receives push notifications.
 */
public class FcmService extends FirebaseMessagingService
{
    /**
     * 1000 * 60 * 10 = 600000 ms is the minimum gap between two displayed alerts that share an id.
     */
    private static final long ALERT_SUPPRESSION_THRESHOLD_MS = 1000 * 60 * 10;     //10mins



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // Each missing piece below is recorded to Crashlytics as a NullPointerException and ends
        // handling, so no notification or watch link follows.
        if (remoteMessage == null)
        {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage was unexpectedly null"));
            return;
        }

        Map<String, String> payload = remoteMessage.getData();

        if (payload == null)
        {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage payload was unexpectedly null"));
            return;
        }

        String type = payload.get("type");

        if (type == null)
        {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage type was unexpectedly null"));
            return;
        }

        String message = payload.get("message");

        if (message == null)
        {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("remoteMessage message was unexpectedly null for push of type " + type));
            return;
        }

        // Payload retrieved - process accordingly
        String id = payload.get("id");
        // Both notification helpers receive the converted text. The id may be null, and only the
        // alert branch handles a missing one, through suppressNotification.
        message = DistanceTextUtils.convertKmsToMiles(message);

        switch (type) {
            // "alert" and "default" are payload type values; the switch's own default branch
            // catches every other type.
            case "alert":
                if (suppressNotification(payload, ALERT_SUPPRESSION_THRESHOLD_MS)) {
                    return;
                }
                // An absent sound key gives an empty string rather than null.
                String sound = payload.containsKey("sound") ? payload.get("sound") : "";
                NotificationAlert alert = new NotificationAlert();
                alert.setId(id);
                MessagingHelper.displayAlertNotification(getApplicationContext(), alert, message, sound);

                // The bus event is handed to the main looper so it is posted from the main thread;
                // the posted NotificationAlert is a fresh instance, not the one carrying the id.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BusHelper.getInstance().post(new NotificationAlert());
                    }
                });
                SmartWatchDataLink watchLink = new SmartWatchDataLink("/notification", id, getBaseContext());
                watchLink.start();
                break;
            case "default":
                String url = payload.get("url");
                MessagingHelper.displayGeneralNotification(getApplicationContext(), message, url,  null);
                SmartWatchDataLink watchLink2 = new SmartWatchDataLink("/notification", id, getApplicationContext());
                watchLink2.start();
                break;
            default:
                String errorMessage = "Received unexpected message type: " + type;
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(errorMessage));
        }
    }

    @Override
    public void onNewToken(String s)
    {
        // Without a user manager this method does not store the token.
        if (AppConfiguration.getInstance().getUserManager()!=null) {
            MessagingHelper.storeToken(getApplicationContext(), AppConfiguration.getInstance().getUserManager(), s);
        }
    }

    /**
     * Returns true when the id was last let through less than suppressionThreshold ms ago. The
     * stored time changes only when a message passes, so with 600000 ms a repeat at 5 minutes
     * (300000 < 600000) is dropped, while one at 11 minutes passes and restarts the window. A
     * payload without an id is never suppressed.
     */
    private boolean suppressNotification(final Map<String, String> payload, final long suppressionThreshold)
    {
        if (!payload.containsKey("id"))
        {
            return false;
        }
        SharedPreferences sp = getBaseContext().getSharedPreferences("received_alerts", Context.MODE_PRIVATE);

        String id = payload.get("id");
        // An unseen id reads 0, so currentTime - 0 exceeds the threshold and its first alert
        // passes.
        long lastReceived = sp.getLong(id, 0);

        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastReceived) < suppressionThreshold)
        {
            return true;
        }
        else
        {
            sp.edit().putLong(id, currentTime).apply();
            return false;
        }
    }
}
