package com.garmerex.arc.hzd.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

	@Test
	public void pickedPlaceTakesItsEditedRadiusToAddPeopleAndTheCreatedPlaceIsReturned() {
		SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class,
			new Intent().putExtra("is_first_location", true)).setup().get();
		Address address = new Address(Locale.US);
		address.setLatitude(38.9);
		address.setLongitude(-77.0);
		address.setLocality("Washington");
		address.setAddressLine(0, "Washington, DC");

		// A picked place shows the accept panel with the default radius
		activity.onSearchItemClick(address);
		TextView radius = activity.findViewById(R.id.location_radius);
		assertEquals("Alerts within 10 mi of Washington, DC", radius.getText().toString());

		// The radius editor takes whole miles and gives back metres
		activity.findViewById(R.id.edit_radius).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditRadiusActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(10, edit.getIntExtra("radius_meters", 0));
		assertEquals(38.9, edit.getDoubleExtra("lat", 0), 0);
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("radius_meters", 25 * 1609.344));
		assertEquals("Alerts within 25 mi of Washington, DC", radius.getText().toString());

		activity.findViewById(R.id.accept).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddPeopleActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(25, add.getIntExtra("radius_miles", 0));
		assertTrue(add.getBooleanExtra("is_first_location", false));
		assertEquals(address, add.getParcelableExtra("address"));

		// Back from the accept panel stays on the screen; the created place ends it with RESULT_OK
		activity.onBackPressed();
		assertTrue(!activity.isFinishing());
		MonitoredLocation created = new MonitoredLocation();
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("location", created));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(created, shadowOf(activity).getResultIntent().getSerializableExtra("location"));
	}
}
