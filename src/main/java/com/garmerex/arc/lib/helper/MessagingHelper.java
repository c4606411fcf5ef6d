/*
 * Builds and shows local notifications for alerts and general messages, and registers the device's
 * Firebase push token. An alert notification opens the alert details screen, using the channel and
 * sound matched to the sound name. A general notification opens streamed content for a URI, a
 * given intent, or the app's launch screen. The storeToken overloads form a chain: fetch the token
 * from Firebase, try for a location when fine-location permission is granted, then save the token
 * and post it to the content server's push/token endpoint.
 */
package com.garmerex.arc.lib.helper;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.arc.hzd.StreamedContentActivity;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.storm.ContentSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.garmerex.arc.hfa.R;

import java.util.Random;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;
import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.JsonBody;

public class MessagingHelper {

    /**
     * Displays a notification
     */
    public static void displayAlertNotification(Context context, NotificationAlert alert, String body, String sound) {
        Intent resultIntent = new Intent(context, AlertDetailsActivity.class);
        // With NEW_TASK and CLEAR_TASK, tapping the notification starts the alert details screen
        // as the root of its task and clears whatever that task held before.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("alert", alert);
        resultIntent.putExtra("notification_extra", true);

        // NotificationChannel is this package's own type. It supplies both the channel id and the
        // sound URI for this notification.
        NotificationChannel channel = NotificationChannel.findChannelForSound(sound);
        String title = context.getString(R.string.app_name);

        // Each alert gets a random request code and so its own PendingIntent. With a shared code,
        // FLAG_CANCEL_CURRENT would cancel the earlier notification's intent, because extras such
        // as the alert do not count when intents are matched.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                new Random().nextInt(), // uniquify
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channel.getChannelId())
                        .setContentIntent(resultPendingIntent)
                        .setTicker(body)
                        .setContentText(body)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setStyle(bigTextStyle)
                        .setSmallIcon(com.garmerex.arc.hfa.R.mipmap.ic_launcher_notification)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.garmerex.arc.hfa.R.drawable.ic_notification_ex_mark))
                        .setSound(channel.getSoundUri(context));

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id makes each alert a separate notification instead of replacing the last one.
        // Only an equal random id would replace an earlier notification.
        mNotificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }

    /**
     * Displays a notification
     *
     * @param context      the current Context
     * @param notification the notification text
     */
    public static void displayGeneralNotification(Context context, String notification, String uri, Intent targetIntent) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notification);

        // Prepare an intent which is triggered when the notification is tapped
        Intent resultIntent;

        // The tap target is chosen in priority order: a non-null uri opens
        // StreamedContentActivity, otherwise targetIntent, otherwise the app's launch intent.
        if (uri != null) {
            resultIntent = new Intent(context, StreamedContentActivity.class);
            resultIntent.putExtra("stormui.uri", uri);
        } else if (targetIntent != null) {
            resultIntent = targetIntent;
        } else {
            resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        // All general notifications share request code 0. FLAG_CANCEL_CURRENT replaces any
        // existing PendingIntent whose intent matches this one; extras are not compared.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create a notification builder
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, NotificationChannel.OTHER_ALERTS.getChannelId())
                        .setContentIntent(resultPendingIntent);

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            // If the package lookup fails, the title falls back to "(unknown)".
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        String appName = appInfo != null ? String.valueOf(packageManager.getApplicationLabel(appInfo)) : "(unknown)";

        // Add the message
        notificationBuilder
                .setContentTitle(appName)
                .setTicker(notification)
                .setContentText(notification)
                .setStyle(bigTextStyle)
                .setSmallIcon(com.garmerex.arc.hfa.R.mipmap.ic_launcher_notification)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.garmerex.arc.hfa.R.drawable.ic_notification_ex_mark))
                .setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }

    public static void storeToken(final Context context, final UserManager userManager) {
        // Fetching the token is asynchronous. On success the token goes to the next overload; on
        // failure only a non-null exception is recorded, and nothing is stored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                storeToken(context, userManager, task.getResult());
            } else {
                if (task.getException() != null) {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                }
            }
        });
    }

    public static void storeToken(final Context context, final UserManager userManager, final String token) {
        // A location is attempted only with fine-location permission. Otherwise the final overload
        // runs at once with a null location.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Bearing is asked for a low-accuracy fix, with cached locations up to a day old
            // enabled. A timeout or failure both go on with a null location, so the token is
            // stored in every case.
            Bearing.with(context)
                    .locate()
                    .fallback(1, 5 * 1000L)
                    .accuracy(Accuracy.LOW)
                    .cache(true, DateUtils.DAY_IN_MILLIS)
                    .listen(new LocationListener() {
                        @Override
                        public void onUpdate(Location location) {
                            storeToken(context, userManager, token, location);
                        }

                        @Override
                        public void onTimeout() {
                            onFailure();
                        }

                        @Override
                        public void onFailure() {
                            storeToken(context, userManager, token, null);
                        }
                    })
                    .start();
        } else {
            storeToken(context, userManager, token, null);
        }
    }

    public static void storeToken(Context context, UserManager userManager, String token, Location location) {
        // A null or empty token leaves settings, the user and the server untouched.
        if (!TextUtils.isEmpty(token)) {
            AppConfiguration.getInstance().getSettingsManager().setPushToken(context, token);

            // Only the first device is checked. Its token is replaced, the user is saved locally
            // and the devices are sent to the API only when a user exists, has at least one
            // device, and that device's token differs from the new one, ignoring case.
            if (userManager.getUser() != null && userManager.getUser().getDevices() != null && userManager.getUser().getDevices().length > 0 && !userManager.getUser().getDevices()[0].getToken().equalsIgnoreCase(token)) {
                userManager.getUser().getDevices()[0].setToken(token);
                userManager.save();

                AlertsAPIManager.getInstance().updateUserDevices(userManager.getUser(), null);
            }

            // The base URL and the content version are joined without a separator, and
            // "push/token" is posted relative to the result.
            AsyncHttpClient httpClient = new AsyncHttpClient(ContentSettings.getInstance().getContentBaseUrl() + ContentSettings.getInstance().getContentVersion());

            try {
                // Get our "app id": the third dash-separated part of the content app id
                String[] parts = ContentSettings.getInstance().getAppId().split("-");

                JsonObject body = new JsonObject();
                // An app id such as "a-b-c-d" gives "c". With fewer than three parts, parts[2]
                // throws; the catch below records it and nothing is posted.
                body.addProperty("appId", parts[2]);
                body.addProperty("token", token);
                body.addProperty("idiom", "android");
                if (location != null) {
                    // GeoJSON Point coordinates go longitude first, then latitude.
                    JsonArray coordinates = new JsonArray();
                    coordinates.add(new JsonPrimitive(location.getLongitude()));
                    coordinates.add(new JsonPrimitive(location.getLatitude()));

                    JsonObject locationObj = new JsonObject();
                    locationObj.addProperty("type", "Point");
                    locationObj.add("coordinates", coordinates);

                    body.add("location", locationObj);
                }

                // The callback is null, so the response and any server error are ignored.
                httpClient.post("push/token", JsonBody.create(body), null);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

}
