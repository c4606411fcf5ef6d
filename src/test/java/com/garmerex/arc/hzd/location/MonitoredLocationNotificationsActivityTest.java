package com.garmerex.arc.hzd.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.geojson.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** A place's notification settings, one switch per event; the last one can't be switched off. */
@RunWith(ReplacementServerRunner.class)
public class MonitoredLocationNotificationsActivityTest {

	/** A place with the default setting of every event, then only those of the given events. */
	static MonitoredLocation place(int... events) {
		MonitoredLocation place = new MonitoredLocation();
		place.setName("Home");
		place.setRegion(new Circle(-80.8, 25.2, 5000));
		MonitoredLocationHelper.addDefaultSettingsToLocation(RuntimeEnvironment.getApplication(), AppConfiguration.getInstance().getDisasterManager(), place);
		// Keeps only the default settings whose event is listed: place(1, 4) holds two settings,
		// for events 1 and 4.
		place.setSettings(Arrays.stream(place.getSettings()).filter(s -> Arrays.stream(events).anyMatch(e -> e == s.getEvent())).toArray(MonitoredLocationSetting[]::new));
		return place;
	}

	/** The card of the event with this id (events are numbered in order, one per hazard). */
	static View card(Activity screen, int event) {
		ViewGroup hazards = screen.findViewById(R.id.settings_wrapper);
		// Cards sit in event order from 1, so event 4 is child 3. The card is the first child of
		// its wrapper.
		return ((ViewGroup) hazards.getChildAt(event - 1).findViewById(R.id.disaster_settings_wrapper)).getChildAt(0);
	}

	/** The place the screen hands back. */
	static MonitoredLocation result(Activity screen) {
		// Reads the result as set so far, so each switch must update it before finish.
		return (MonitoredLocation) shadowOf(screen).getResultIntent().getSerializableExtra("location");
	}

	@Test
	public void eventsAreSwitchedOnAndOffAndTheLastOneIsRefusedWithItsDialog() {
		ActivityController<MonitoredLocationNotificationsActivity> controller = Robolectric.buildActivity(MonitoredLocationNotificationsActivity.class,
			new Intent().putExtra("location", place(1, 4))).setup();
		MonitoredLocationNotificationsActivity screen = controller.get();
		// One card per event, fourteen in all, whatever the place holds.
		assertEquals(14, ((ViewGroup) screen.findViewById(R.id.settings_wrapper)).getChildCount());
		assertEquals("Earthquake", ((TextView) card(screen, 1).findViewById(R.id.title)).getText().toString());
		assertEquals("Currently: Alerts in feed, Notifications, Sounds", ((TextView) card(screen, 1).findViewById(R.id.summary)).getText().toString());
		CompoundButton flood = card(screen, 2).findViewById(R.id.enabled);
		// Flood, event 2, is not among the place's events.
		assertTrue(!flood.isChecked());

		flood.performClick();
		// Events 1 and 4, plus flood.
		assertEquals(3, result(screen).getSettings().length);
		// a rotation keeps what was switched, and hands it on
		controller.recreate();
		screen = controller.get();
		flood = card(screen, 2).findViewById(R.id.enabled);
		assertTrue(flood.isChecked());
		assertEquals(3, result(screen).getSettings().length);
		flood.performClick();
		((CompoundButton) card(screen, 4).findViewById(R.id.enabled)).performClick();
		// Flood and event 4 off leave only the earthquake.
		assertEquals(1, result(screen).getSettings().length);

		// the last event stays on, once; the dialog offers to delete the place instead
		CompoundButton quake = card(screen, 1).findViewById(R.id.enabled);
		quake.performClick();
		// The refused switch springs back on, and the settings stay at one.
		assertTrue(quake.isChecked());
		assertEquals(1, result(screen).getSettings().length);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Last alert type", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the negative button posts before the started screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent delete = shadowOf(screen).getNextStartedActivity();
		assertEquals(MonitoredLocationDetailsActivity.class.getName(), delete.getComponent().getClassName());

		// a row opens the event's settings; what they give back is shown and handed on
		card(screen, 1).performClick();
		Intent event = shadowOf(screen).getNextStartedActivity();
		assertEquals(DisasterSettingsActivity.class.getName(), event.getComponent().getClassName());
		MonitoredLocation edited = (MonitoredLocation) event.getSerializableExtra("location");
		// The earthquake is the only setting left, so it is index 0.
		edited.getSettings()[0].setSound(false);
		shadowOf(screen).receiveResult(event, Activity.RESULT_OK, new Intent().putExtra("location", edited));
		assertEquals("Currently: Alerts in feed, Notifications", ((TextView) card(screen, 1).findViewById(R.id.summary)).getText().toString());
		assertEquals(false, result(screen).getSettings()[0].getSound());
	}
}
