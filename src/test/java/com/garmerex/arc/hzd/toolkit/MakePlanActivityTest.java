/*
 * Robolectric tests that the plan screen's text fields are kept across a restart, whether the
 * first instance was destroyed or only stopped. They also check that sharing builds the plan text
 * from the filled fields only and wraps the send intent in a chooser.
 */
package com.garmerex.arc.hzd.toolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garmerex.arc.hzd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MakePlanActivityTest {

	@Test
	public void fieldsAreKeptAcrossRestartsAndSharedAsAPlan() {
		ActivityController<MakePlanActivity> first = Robolectric.buildActivity(MakePlanActivity.class).setup();
		((EditText) first.get().findViewById(R.id.outside_home_meeting)).setText("Oak tree");
		((EditText) first.get().findViewById(R.id.out_town_contact_name)).setText("Ann");
		((EditText) first.get().findViewById(R.id.out_town_contact_number)).setText("555 0100");
		// The first instance is fully ended, and the second one built afterwards must read the
		// fields back.
		first.pause().stop().destroy();

		MakePlanActivity activity = Robolectric.buildActivity(MakePlanActivity.class).setup().get();
		assertEquals("Oak tree", ((EditText) activity.findViewById(R.id.outside_home_meeting)).getText().toString());
		assertEquals("555 0100", ((EditText) activity.findViewById(R.id.out_town_contact_number)).getText().toString());

		// A number without its name is left out; empty fields are skipped
		((EditText) activity.findViewById(R.id.out_town_contact_name)).setText("");
		// The share menu item starts a chooser, and the real send intent is carried as its
		// EXTRA_INTENT.
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// %n gives the platform line separator, so the expected text is built with format. The
		// contact number is missing because its name was emptied.
		assertEquals(String.format("Meeting place outside the house: Oak tree%n%nMade with the Emergency app."), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fieldsAreKeptWhenTheStoppedAppIsEndedWithoutADestroy() {
		ActivityController<MakePlanActivity> first = Robolectric.buildActivity(MakePlanActivity.class).setup();
		((EditText) first.get().findViewById(R.id.evacuation_point)).setText("School gym");
		// The first instance is stopped but never destroyed, so the fields must already have been
		// kept when it stopped.
		first.pause().stop();

		MakePlanActivity activity = Robolectric.buildActivity(MakePlanActivity.class).setup().get();
		assertEquals("School gym", ((EditText) activity.findViewById(R.id.evacuation_point)).getText().toString());
	}
}
