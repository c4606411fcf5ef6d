/*
 * Tests DisasterSettingsActivity as it is reached in use: by clicking an event's card on a place's
 * notification settings list and building the intent that click started. switches returns the
 * CompoundButtons under the subview container, and the tests index them by position: 0 toggles
 * notify and 1 toggles sound, as the asserted settings show. Each test edits switches or the
 * slider and presses back. It then reads the edited place with result and checks its per-event
 * setting through MonitoredLocationHelper.
 */
package com.garmerex.arc.hzd.location;

import static com.garmerex.arc.hzd.location.MonitoredLocationNotificationsActivityTest.card;
import static com.garmerex.arc.hzd.location.MonitoredLocationNotificationsActivityTest.place;
import static com.garmerex.arc.hzd.location.MonitoredLocationNotificationsActivityTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** One event's settings (enabled, notify, sound, severity) and the Do-Not-Disturb override. */
@RunWith(ReplacementServerRunner.class)
public class DisasterSettingsActivityTest {

	/** The event's settings screen, opened from its row on the place's notification settings. */
	private static ActivityController<DisasterSettingsActivity> open(MonitoredLocation place, int event) {
		// The place goes to the list screen as its "location" extra.
		MonitoredLocationNotificationsActivity list = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class,
			new Intent().putExtra("location", place)).setup().get();
		card(list, event).performClick();
		// Returns the controller, not the activity, so a test can recreate the screen.
		return Robolectric.buildActivity(DisasterSettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	private static List<CompoundButton> switches(Activity screen) {
		return ViewUtils.findAllChildrenByInstance((ViewGroup) screen.findViewById(R.id.subview_container), CompoundButton.class);
	}

	@Test
	public void soundIsTurnedOffAndComesBackAndTheOverrideOpensTheChannelSettings() {
		DisasterSettingsActivity screen = open(place(1, 4), 1).get();
		assertEquals("Earthquake", screen.getTitle().toString());
		assertTrue(((CompoundButton) screen.findViewById(R.id.enabled)).isChecked());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.subview_container).getVisibility());

		// the alarm channel bypasses Do Not Disturb: its sound can't be changed here
		assertFalse(switches(screen).get(1).isEnabled());

		// the override: the channel's settings; back with no bypass, the snackbar says so
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// The bypass is cleared before the override is used, so on return the alarm channel no
		// longer bypasses Do Not Disturb.
		notifications.getNotificationChannel("alerts_alarm").setBypassDnd(false);
		TextView button = (TextView) ((ViewGroup) screen.findViewById(R.id.embedded_links_container)).getChildAt(0);
		button.performClick();
		Intent channel = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
		assertEquals("alerts_alarm", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
		// Returns from the channel settings with no data. The snackbar and the re-enabled sound
		// switch follow, as checked below.
		shadowOf(screen).receiveResult(channel, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		TextView snackbar = screen.findViewById(R.id.snackbar_text);
		assertTrue(snackbar.getText().toString().startsWith("Do Not Disturb override is off"));
		snackbar.performClick();
		// Clicking the snackbar starts a further activity.
		assertNotNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(switches(screen).get(1).isEnabled());

		// notify stays, sound off, severity 3; back hands the place on with the edited setting
		switches(screen).get(1).performClick();
		((SeekBar) screen.findViewById(R.id.setting_slider)).setProgress(2);
		// Back sets RESULT_OK and puts the edited place in the result, which result then reads.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		MonitoredLocation edited = result(screen);
		assertEquals(true, MonitoredLocationHelper.findMonitoredLocationSetting(1, edited).getNotify());
		assertEquals(false, MonitoredLocationHelper.findMonitoredLocationSetting(1, edited).getSound());
		assertEquals(3, MonitoredLocationHelper.findMonitoredLocationSetting(1, edited).getSeverity());
	}

	@Test
	public void anEventSwitchedOnShowsItsSettingsOffRemovesItAndTheLastOneIsKeptWithTheChoicesMade() {
		DisasterSettingsActivity flood = open(place(1, 4), 2).get();
		assertFalse(((CompoundButton) flood.findViewById(R.id.enabled)).isChecked());
		// While the event is off, its notify switch is shown but disabled.
		assertFalse(switches(flood).get(0).isEnabled());
		((CompoundButton) flood.findViewById(R.id.enabled)).performClick();
		assertEquals(View.VISIBLE, flood.findViewById(R.id.subview_container).getVisibility());
		assertTrue(switches(flood).get(0).isEnabled() && switches(flood).get(0).isChecked());
		flood.onBackPressed();
		// Enabling event 2 on a place with settings for events 1 and 4 gives three settings.
		assertEquals(3, result(flood).getSettings().length);

		DisasterSettingsActivity hurricane = open(place(1, 4), 4).get();
		((CompoundButton) hurricane.findViewById(R.id.enabled)).performClick();
		hurricane.onBackPressed();
		// Turning an event off removes its setting from the place, so the lookup returns null.
		assertNull(MonitoredLocationHelper.findMonitoredLocationSetting(4, result(hurricane)));

		// notify turned off stays off through a rotation; switching the last event off is refused
		// with the dialog, and notify stays as chosen
		ActivityController<DisasterSettingsActivity> controller = open(place(1), 1);
		switches(controller.get()).get(0).performClick();
		// The unchecked notify switch must survive the recreate, which the next assertion checks
		// on the new instance.
		controller.recreate();
		DisasterSettingsActivity last = controller.get();
		assertFalse(switches(last).get(0).isChecked());
		((CompoundButton) last.findViewById(R.id.enabled)).performClick();
		// Turning off the place's only event is refused: the switch stays checked and the dialog
		// is shown instead.
		assertTrue(((CompoundButton) last.findViewById(R.id.enabled)).isChecked());
		assertEquals("Last alert type", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(switches(last).get(0).isChecked());
		last.onBackPressed();
		assertEquals(false, MonitoredLocationHelper.findMonitoredLocationSetting(1, result(last)).getNotify());
	}

	@Test
	public void anEventWithNoConfigurationOpensWithItsSwitchAlone() {
		// Loads a disaster list whose one event has no setting options, so its screen has no
		// switches under the container.
		AppConfiguration.getInstance().getDisasterManager().parse("[{\"id\":1,\"name\":{\"en\":\"Earthquake\"},\"events\":[{\"id\":1,\"name\":{\"en\":\"Earthquake\"}}]}]");
		DisasterSettingsActivity screen = open(place(), 1).get();
		assertEquals("Earthquake", screen.getTitle().toString());
		assertTrue(switches(screen).isEmpty());
	}
}
