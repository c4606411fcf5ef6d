package com.garmerex.arc.lib.helper;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.disaster.DisasterConfiguration;
import com.garmerex.arc.hfa.R;

/**
 * The app's notification channels. Alert pushes go to the channel of the sound they name: the
 * alarm channel plays the app's alarm and may sound through Do Not Disturb; other alerts use the
 * system sound. Everything else goes to {@link #OTHER_ALERTS}.
 */
public enum NotificationChannel {
	/**
	 * Once created, a channel's sound and importance are kept by the system; changing them here
	 * does not alter an existing channel.
	 */
	ALARM_ALERTS("alerts_alarm", "Alerts with alarm", "alarm", NotificationManager.IMPORTANCE_HIGH),
	DEFAULT_ALERTS("alerts_default", "Alerts", "default", NotificationManager.IMPORTANCE_HIGH),
	OTHER_ALERTS("other", "Other notifications", null, NotificationManager.IMPORTANCE_DEFAULT);

	private final String channelId;
	private final String channelName;
	private final String sound;
	private final int importance;

	NotificationChannel(String channelId, String channelName, String sound, int importance) {
		this.channelId = channelId;
		this.channelName = channelName;
		this.sound = sound;
		this.importance = importance;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * The channel for a push's sound name ("alarm", "alarm.caf", "default" …); an unknown or
	 * missing ("") sound gets the default alert channel.
	 */
	public static NotificationChannel findChannelForSound(String sound) {
		if (sound != null) {
			// " Alarm.CAF" becomes "alarm". A dot at index 0 is kept, so ".caf" stays ".caf" and
			// gets the default channel.
			String name = sound.trim().toLowerCase();
			int dot = name.lastIndexOf('.');
			if (dot > 0) name = name.substring(0, dot);
			for (NotificationChannel channel : values()) {
				// OTHER_ALERTS has a null sound, so no push sound ever selects it.
				if (name.equals(channel.sound)) return channel;
			}
		}
		return DEFAULT_ALERTS;
	}

	/**
	 * The channel an event's alerts arrive on: the alarm channel for events that sound an alarm
	 * (their sound setting is on by default), else the default alert channel.
	 */
	public static NotificationChannel findChannelForEventId(int eventId) {
		DisasterConfiguration config = DisasterManager.getInstance().getSettingsForDisasterEvent(eventId);
		Object sound = config != null && config.getSound() != null && config.getSound().getProperties() != null
				? config.getSound().getProperties().getDefaultValue() : null;
		// A string default names a sound; a boolean true means the alarm; anything else, including
		// no configuration, gives the default channel.
		if (sound instanceof String) return findChannelForSound((String) sound);
		return Boolean.TRUE.equals(sound) ? ALARM_ALERTS : DEFAULT_ALERTS;
	}

	public Uri getSoundUri(Context context) {
		if (this == ALARM_ALERTS) {
			// An android.resource URI for the bundled alarm sound; the other channels use the
			// system notification sound.
			return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.alarm);
		}
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * Creates the channels (Android 8 on); the alarm channel asks to bypass Do Not Disturb.
	 * Returns whether the alarm channel does bypass it.
	 */
	public static boolean initialiseChannels(Context context) {
		// Channels exist only from Android 8; earlier versions report no bypass.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		for (NotificationChannel value : values()) {
			android.app.NotificationChannel channel = new android.app.NotificationChannel(value.channelId, value.channelName, value.importance);
			channel.setSound(value.getSoundUri(context), attributes);
			channel.enableVibration(true);
			// Bypass is only a request; the system or user may refuse it, so the result is read
			// back below.
			if (value == ALARM_ALERTS) channel.setBypassDnd(true);
			manager.createNotificationChannel(channel);
		}
		// Read back from the manager, which holds what the system kept, not what was asked for.
		android.app.NotificationChannel alarm = manager.getNotificationChannel(ALARM_ALERTS.channelId);
		return alarm != null && alarm.canBypassDnd();
	}
}
