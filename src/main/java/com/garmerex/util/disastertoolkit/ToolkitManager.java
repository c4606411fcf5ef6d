package com.garmerex.util.disastertoolkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

public class ToolkitManager implements FlashLight.Listener, Alarm.Listener {
    /**
     * Intent name raised when required to stop toolkit due to notification action
     * Contains a serializable extra {@link com.garmerex.util.disastertoolkit.ToolkitManager#STOP_INTENT_TOOLKIT_KEY} representing a {@link Toolkit}
     */
    public static final String STOP_INTENT_NAME = "com.garmerex.hzd.toolkit";

    /**
     * Key name for serializable {@link Toolkit} entity upon receiving stop intent({@link com.garmerex.util.disastertoolkit.ToolkitManager#STOP_INTENT_NAME})
     */
    public static final String STOP_INTENT_TOOLKIT_KEY = "toolkit";

    /**
     * Notification channel ID to use for toolkit notifications
     */
    public static final String NOTIFICATION_CHANNEL_ID = "disaster_toolkit_notification_channel";

    /**
     * Notification channel Name to use for toolkit notifications
     */
    public static final String NOTIFICATION_CHANNEL_NAME = "Disaster Toolkit";

    // Using single instance
    private static final AtomicReference<Object> instance = new AtomicReference<>();
    private Context mContext;
    private Alarm mAlarm;
    private FlashLight mFlashLight;

    /**
     * Tracks which notifications are showing, so repeated state callbacks neither repost nor
     * cancel twice.
     */
    private EnumSet<Toolkit> mToggledToolkits = EnumSet.noneOf(Toolkit.class);
    /**
     * Formatted with the toolkit title in lower case; a custom text needs exactly one %s slot.
     */
    private String mCurrentlyRunningText = "Toolkit %s is currently running";
    private String mStopText = "Stop";
    private String mTapToStopText = "Tap to stop.";
    private Intent mTargetIntent;
    /**
     * Read only when initialise() first creates the Alarm, so setAlarmSound must be called before
     * that.
     */
    private int mAlarmSound = R.raw.alarm;

    /**
     * Gets instance of ToolkitManager
     * @return singleton instance
     */
    public static ToolkitManager getInstance() {
        Object instanceValue = instance.get();
        if (instanceValue == null) {
            synchronized (instance) {
                instanceValue = instance.get();
                if (instanceValue == null) {
                    instanceValue = new ToolkitManager();
                    instance.set(instanceValue);
                }
            }
        }
        // The holder is never set to itself, so this check never returns null in practice.
        return instanceValue == instance ? null : (ToolkitManager)instanceValue;
    }

    private ToolkitManager() {
    }

    /**
     * Intent to open when user clicks on the notification.
     * Leaving this null makes tapping the notification stop the toolkit instead
     */
    public Intent getTargetIntent() {
        return mTargetIntent;
    }

    /**
     * Intent to open when user clicks on the notification.
     * This only works on API16 forward
     */
    public void setTargetIntent(Intent targetIntent) {
        this.mTargetIntent = targetIntent;
    }

    /**
     * String to use in toolkit notification when toolkit is in use
     */
    public String getCurrentlyRunningText() {
        return mCurrentlyRunningText;
    }

    /**
     * Custom text to display in the notification while the toolkit is running.
     * Use {@code %s} to pass a toolkit title
     */
    public void setCurrentlyRunningText(String currentlyRunningText) {
        this.mCurrentlyRunningText = currentlyRunningText;
    }

    /**
     * Stop text to write in stop button notification when using toolkit on API16 forward
     */
    public String getStopText() {
        return mStopText;
    }

    /**
     * String to use for the stop button.
     * The button is only shown on API16 forward when a target intent is set; otherwise tapping anywhere in the notification will cause a stop and this text will not appear.
     */
    public void setStopText(String stopText) {
        this.mStopText = stopText;
    }

    /**
     * "Tap to stop" string to display in the notification when there is no stop button
     */
    public String getTapToStopText() {
        return mTapToStopText;
    }

    /**
     * Directions text to add to the notification when the toolkit is running.
     * This text appears when no stop button is available (API16- or no target intent set)
     * @param tapToStopText directions text
     */
    public void setTapToStopText(String tapToStopText) {
        this.mTapToStopText = tapToStopText;
    }

    /**
     * Gets alarm instance
     * @return Alarm instance
     */
    public Alarm getAlarm() {
        return mAlarm;
    }

    /**
     * Gets alarm sound resource if provided {@code Alarm} is created with default resource rather than custom file base URI
     * @return alarm sound resource
     */
    public int getAlarmSound() {
        return mAlarmSound;
    }

    /**
     * Sets raw resource to use as default alarm sound.
     * @param alarmSound resource number id. Eg. R.raw.alarm
     */
    public void setAlarmSound(int alarmSound) {
        this.mAlarmSound = alarmSound;
    }

    /**
     * Gets flashlight instance
     * @return FlashLight instance
     */
    public FlashLight getFlashLight() {
        return mFlashLight;
    }

    /**
     * Initialises alarms, flashlights and notification bars
     * @param context provides a context to create notifications
     */
    public void initialise(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();

        createNotificationChannel();

        // Calling this again does not replace the existing Alarm or FlashLight; it only refreshes
        // the context and the channel.
        if (mAlarm == null) {
            // Registering here calls onAlarmStateChanged(false) at once, which is harmless because
            // nothing is in mToggledToolkits yet.
            mAlarm = new Alarm(mContext, mAlarmSound);
            mAlarm.addListener(this);
        }
        if (mFlashLight == null) {
            mFlashLight = new FlashLight(mContext);
            mFlashLight.addListener(this);
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onAlarmStateChanged(boolean isPlaying) {
        if (isPlaying) {
            displayNotification(Toolkit.ALARM);
        } else {
            removeNotification(Toolkit.ALARM);
        }
    }

    @Override
    public void onFlashlightStateChanged(boolean isStrobeOn, boolean isOn) {
        // Strobe and plain flashlight notifications never show together; the strobe one takes
        // priority.
        if (isStrobeOn) {
            displayNotification(Toolkit.STROBE);
            removeNotification(Toolkit.FLASH_LIGHT);
        } else if (isOn) {
            displayNotification(Toolkit.FLASH_LIGHT);
            removeNotification(Toolkit.STROBE);
        } else {
            removeNotification(Toolkit.STROBE);
            removeNotification(Toolkit.FLASH_LIGHT);
        }
    }

    /**
     * Displays an unclosable notification that a toolkit is running
     * @param toolkit The toolkit that is running
     */
    public void displayNotification(Toolkit toolkit) {
        // Returns without posting when this toolkit's notification is already shown.
        if (mToggledToolkits.add(toolkit)) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(toolkit.getTitle())
                    .setContentText(String.format(mCurrentlyRunningText, toolkit.getTitle().toLowerCase()))
                    .setSmallIcon(toolkit.getNotificationIcon())
                    .setOngoing(true);

            // Calculate pending intent upon clicking on the notification
            Intent toolkitIntent = new Intent(STOP_INTENT_NAME).setClass(mContext, ToolkitBroadcastReceiver.class);
            toolkitIntent.putExtra(STOP_INTENT_TOOLKIT_KEY, toolkit);
            PendingIntent pendingIntent;
            int pendingIntentFlags;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                // FLAG_CANCEL_CURRENT replaces any earlier intent so the extra stays current.
                // FLAG_IMMUTABLE is added only where the platform accepts it.
                pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE;
            } else {
                pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
            }
            pendingIntent = PendingIntent.getBroadcast(mContext, toolkit.getNotificationId(), toolkitIntent, pendingIntentFlags);

            // Notification actions available on API 16+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mTargetIntent != null) {
                // With a target intent, tapping opens that screen and stopping moves to the action
                // button.
                builder.setContentIntent(PendingIntent.getActivity(mContext, toolkit.getNotificationId(), mTargetIntent, pendingIntentFlags));
                // Stop buttons are supported from API16
                builder.addAction(R.drawable.notif_action_stop, mStopText, pendingIntent);
            } else {
                // Without a target intent, the tap itself sends the stop broadcast, so the hint
                // text is added to the content.
                builder.setContentText(String.format(mCurrentlyRunningText + ". " + mTapToStopText, toolkit.getTitle().toLowerCase()));
                builder.setContentIntent(pendingIntent);
            }
            // Creating notification and sending it
            Notification unclosableNotification = builder.build();
            // Each toolkit uses its own notification id
            notificationManager.notify(toolkit.getNotificationId(), unclosableNotification);
        }
    }

    /**
     * Removes notification that a toolkit is running
     * @param toolkit The toolkit to remove the notification of
     */
    public void removeNotification(Toolkit toolkit) {
        if (mToggledToolkits.remove(toolkit)) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(toolkit.getNotificationId());
        }
    }

    public static class ToolkitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ToolkitManager.STOP_INTENT_NAME)) {
                // The extra holds the Toolkit enum stored by displayNotification; an unknown value
                // does nothing.
                Toolkit toolkit = (Toolkit) intent.getExtras().getSerializable(ToolkitManager.STOP_INTENT_TOOLKIT_KEY);
                if (toolkit == Toolkit.ALARM) {
                    // Depends on initialise() having run in this process; otherwise getAlarm()
                    // returns null.
                    ToolkitManager.getInstance().getAlarm().stop();
                } else if (toolkit == Toolkit.FLASH_LIGHT) {
                    ToolkitManager.getInstance().getFlashLight().turnOff();
                } else if (toolkit == Toolkit.STROBE) {
                    ToolkitManager.getInstance().getFlashLight().turnOffStrobe();
                }
            }
        }
    }
}
