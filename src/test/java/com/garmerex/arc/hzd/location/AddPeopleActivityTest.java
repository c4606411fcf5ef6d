/*
 * Tests the add-a-place flow that runs from a chosen search result, through AddPeopleActivity, to
 * the results both screens return, with the server run by ReplacementServerRunner. accept picks
 * Miami on a search screen and returns the intent its accept button starts, and each test builds
 * AddPeopleActivity from that intent. The tests then press yes, no, finish or cancel. They check
 * the user's places, whether they are synced, the location returned in each result, and the
 * contact ids stored for the place. The signed-up user starts with three places, as asserted in
 * the cancel test, so a new place is the fourth, at index 3.
 */
package com.garmerex.arc.hzd.location;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.signUpWithPlaces;
import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static com.garmerex.arc.hzd.location.SearchLocationActivityTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.geojson.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(ReplacementServerRunner.class)
public class AddPeopleActivityTest {

	/** The search screen, opened for a further place, with Miami accepted: what it starts. */
	private static Intent accept(SearchLocationActivity search) {
		search.onSearchItemClick(place("Miami, FL", "US", 25.77, -80.19));
		search.findViewById(R.id.accept).performClick();
		// The intent that accept started, which the callers pass to AddPeopleActivity.
		return shadowOf(search).getNextStartedActivity();
	}

	@Test
	public void aPersonPickedForThePlaceShowsOnItsFinishPageAndThePlaceIsSyncedAndReturned() {
		UserManager users = signUpWithPlaces();
		// The phone's contacts: Ada, contact 70
		MonitoredLocationDetailsActivityTest.contactsHold(70L, "Ada");
		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
		Intent addIntent = accept(search);
		AddPeopleActivity add = Robolectric.buildActivity(AddPeopleActivity.class, addIntent).setup().get();
		assertEquals("Do you know anyone in Miami?", ((TextView) add.findViewById(R.id.title)).getText().toString());

		// Yes, then a person from the contacts, once the permission is given
		add.findViewById(R.id.yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.add_contact).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
		// The grant is applied to the application before the result callback is called, so any
		// permission check the activity makes then sees READ_CONTACTS as granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the pick as a phone URI ending in 70, the id given to Ada by contactsHold above.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "70")));
		LinearLayout people = add.findViewById(R.id.contact_container);
		assertEquals("Ada", ((TextView) people.getChildAt(0).findViewById(R.id.name)).getText().toString());

		// Finish: the place is made and synced; its page shows its photo and the person
		add.findViewById(R.id.finish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(until(() -> shadowOf(add).getResultCode() == Activity.RESULT_OK));
		assertEquals("You are now monitoring Miami", ((TextView) add.findViewById(R.id.title)).getText().toString());
		assertEquals("With Ada", ((TextView) add.findViewById(R.id.description)).getText().toString());
		assertEquals(1, ((LinearLayout) add.findViewById(R.id.contact_container)).getChildCount());
		assertTrue(until(() -> ((ImageView) add.findViewById(R.id.place_image)).getDrawable() != null));
		MonitoredLocation created = (MonitoredLocation) shadowOf(add).getResultIntent().getSerializableExtra("location");
		assertEquals(4, users.getUser().getLocations().length);
		assertEquals("Miami", users.getUser().getLocations()[3].getName());
		// Ten miles in metres is 10 times 1609.344, which is 16093.44, checked to within 0.01
		// metre.
		assertEquals(10 * 1609.344, ((Circle) users.getUser().getLocations()[3].getRegion()).getRadius(), 0.01);
		assertTrue(users.areLocationsSyncedWithServer());
		// Contact ids are stored as strings, so contact 70 comes back as the set holding "70".
		assertEquals(Collections.singleton("70"), ContactsHelper.loadContactsForLocation(add, created));

		// A second press of finish, once the place is made, closes the screen.
		add.findViewById(R.id.finish).performClick();
		assertTrue(add.isFinishing());
		// Hands the people screen's result back to the search screen as the answer to addIntent.
		// The search screen then finishes and passes on the same place, which is compared by
		// identifier.
		shadowOf(search).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(search.isFinishing());
		assertEquals(created.getIdentifier(), ((MonitoredLocation) shadowOf(search).getResultIntent().getSerializableExtra("location")).getIdentifier());
	}

	@Test
	public void cancelAddsNoPlaceAndAFailedSyncSaysSo() {
		UserManager users = signUpWithPlaces();
		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
		Intent addIntent = accept(search);
		AddPeopleActivity cancelled = Robolectric.buildActivity(AddPeopleActivity.class, addIntent).setup().get();
		cancelled.findViewById(R.id.cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertEquals(3, users.getUser().getLocations().length);

		// Points the alerts server at port 1 on the local host, so the sync started by pressing no
		// fails.
		ModuleSettings.ALERTS_BASE_URL = "http://127.0.0.1:1/";
		AddPeopleActivity add = Robolectric.buildActivity(AddPeopleActivity.class, addIntent).setup().get();
		add.findViewById(R.id.no).performClick();
		assertTrue(until(() -> add.findViewById(R.id.snackbar_text) != null));
		assertEquals("The place could not be added. Try again.", ((TextView) add.findViewById(R.id.snackbar_text)).getText().toString());
		// After the failed sync the result stays cancelled and the user still has three places.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		assertEquals(3, users.getUser().getLocations().length);
	}

	@Test
	public void aTurnOfTheScreenAndAFinishBeforeTheServerAnswersKeepOnePlaceAndItsResult() {
		UserManager users = signUpWithPlaces();
		Intent addIntent = accept(Robolectric.buildActivity(SearchLocationActivity.class).setup().get());
		ActivityController<AddPeopleActivity> add = Robolectric.buildActivity(AddPeopleActivity.class, addIntent).setup();
		add.get().findViewById(R.id.no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate replaces the activity, so every add.get() below returns the new instance. Four
		// places afterwards shows that the save started before recreate was not made twice.
		add.recreate();
		add.get().findViewById(R.id.finish).performClick();
		assertTrue(add.get().isFinishing());
		assertTrue(until(users::areLocationsSyncedWithServer));
		assertEquals(4, users.getUser().getLocations().length);
		assertEquals(Activity.RESULT_OK, shadowOf(add.get()).getResultCode());
		assertEquals(users.getUser().getLocations()[3].getIdentifier(),
			((MonitoredLocation) shadowOf(add.get()).getResultIntent().getSerializableExtra("location")).getIdentifier());
	}
}
