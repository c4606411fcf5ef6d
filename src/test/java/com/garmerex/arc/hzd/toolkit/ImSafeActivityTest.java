/*
 * Robolectric tests for the screen that shares a safety message through a sending app the user
 * picks. They check three things: the typed message and the location choice are kept across a
 * restart, the address found for a fix is added to the shared text, and ticking the location box
 * needs both the fine-location permission and location services turned on. Sending apps become
 * visible by registering resolve entries for a plain-text send intent. Fixes and geocoder answers
 * go through Robolectric's shadows before or after a row click, and awaitShare then polls for the
 * activity that the share starts.
 */
package com.garmerex.arc.hzd.toolkit;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.arc.hzd.R;

import net.atomcode.bearing.geocoding.GeocodingTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ImSafeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Through this shadow the tests turn providers and location services on or off and push fixes,
	 * with no device.
	 */
	private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));

	private void addSender(String pkg, String name) {
		// Registers an activity that resolves a text/plain ACTION_SEND intent, so a query for
		// sending apps can find it; the class name also serves as its label.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = name;
		info.nonLocalizedLabel = name;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Test
	public void keptMessageGoesWithTheFoundAddressToTheChosenApp() throws Exception {
		// Two senders are registered, but only one row is expected, because the first package is
		// filtered out of the list.
		addSender("com.google.android.apps.maps", "com.google.android.apps.gmm.sharing.SendTextToClipboardActivity");
		addSender("org.chat", "org.chat.Send");
		// Permission and an enabled GPS provider are set before either instance starts, which lets
		// the restored screen come up with the location box ticked.
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		ActivityController<ImSafeActivity> first = Robolectric.buildActivity(ImSafeActivity.class).setup();
		((EditText) first.get().findViewById(R.id.message)).setText("All fine");
		// The first instance goes through pause, stop and destroy, so whatever it keeps on leaving
		// is saved before a second instance is built.
		first.pause().stop().destroy();
		// The screen's location services receiver goes with it
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction(LocationManager.PROVIDERS_CHANGED_ACTION)));

		// A new instance must read back the kept message and the ticked box without any input.
		ImSafeActivity activity = Robolectric.buildActivity(ImSafeActivity.class).setup().get();
		assertEquals("All fine", ((EditText) activity.findViewById(R.id.message)).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.include_location)).isChecked());
		// The Maps clipboard target is left out of the list of sharing apps
		LinearLayout apps = activity.findViewById(R.id.app_container);
		assertEquals(1, apps.getChildCount());

		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Main St, Springfield");
		// The geocoder answer is set before the click, so the reverse lookup of the coming fix
		// yields this one address.
		shadowOf(GeocodingTask.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
		// The fix is pushed only after the click, so the share has to wait for a location before
		// it sends.
		apps.getChildAt(0).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.78);
		fix.setLongitude(-89.65);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);

		// Part of the work runs off the main thread, so the started share intent is polled for
		// instead of being read at once.
		Intent shared = awaitShare(activity);
		assertEquals("org.chat.Send", shared.getComponent().getClassName());
		// Expected text: the message gets a full stop and a new line, then the location sentence
		// with the address, then the signature. Without an address, no full stop is added.
		assertEquals("All fine.\nI'm at this location: 1 Main St, Springfield Sent from the Emergency app.", shared.getStringExtra(Intent.EXTRA_TEXT));

		// No address for the fix: the message still goes, without one
		shadowOf(GeocodingTask.getGeocoder(app)).setFromLocation(Collections.emptyList());
		// The same row is clicked again, this time with an empty geocoder result.
		apps.getChildAt(0).performClick();
		assertEquals("All fine Sent from the Emergency app.", awaitShare(activity).getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Polls up to 100 times, sleeping 20 ms and draining the main looper on each pass, so it waits
	 * about two seconds at most. It returns null if nothing was started in that time.
	 */
	private static Intent awaitShare(ImSafeActivity activity) throws InterruptedException {
		Intent shared = null;
		for (int i = 0; i < 100 && shared == null; i++) {
			Thread.sleep(20);
			// Draining the main looper runs callbacks that background work posted back.
			shadowOf(Looper.getMainLooper()).idle();
			shared = shadowOf(activity).getNextStartedActivity();
		}
		return shared;
	}

	@Test
	public void locationNeedsThePermissionAndLocationServices() {
		addSender("org.chat", "org.chat.Send");
		// No permission is granted in this test, so the box starts unticked.
		ImSafeActivity activity = Robolectric.buildActivity(ImSafeActivity.class).setup().get();
		CheckBox box = activity.findViewById(R.id.include_location);
		assertFalse(box.isChecked());

		// Ticking asks for the permission; a refusal unticks the box
		box.performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		// Requesting permissions starts the system's permission activity, which Robolectric
		// records; it is taken off the queue so that the last assertion sees only what sharing
		// starts.
		shadowOf(activity).getNextStartedActivity();
		// The refusal is delivered by hand, using the recorded request code and permissions.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(box.isChecked());

		// With the permission but location services off: unticked, a change of services asks nothing;
		// ticked, sharing asks to turn them on and sends nothing
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		locations.setLocationEnabled(false);
		// With the box unticked, a providers-changed broadcast must not raise any dialog.
		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		// With the permission held, ticking now sticks; sharing with services off then shows the
		// enable-settings dialog instead of starting the sender.
		box.performClick();
		((LinearLayout) activity.findViewById(R.id.app_container)).getChildAt(0).performClick();
		TextView asks = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("Please enable location settings to share your location.", asks.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
