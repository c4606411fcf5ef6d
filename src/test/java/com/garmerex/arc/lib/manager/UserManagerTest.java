/*
 * Tests of the user manager against the replacement server. They cover tracking switched on and
 * off from the alerts hub, tracking that fails, loading a kept user while the server cannot be
 * reached, and restoring the user on a new install of the same device. Each test starts from
 * signUpWithPlaces, which gives a signed-up user with three places, and waits for asynchronous
 * work with until. Fixes come in through Robolectric's location manager shadow, and permission
 * prompts are answered by hand through onRequestPermissionsResult.
 */
package com.garmerex.arc.lib.manager;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.signUpWithPlaces;
import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.arc.controller.adapter.AlertsAdapter;
import com.garmerex.arc.hzd.BootActivity;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.feed.fragment.AlertsFragment;
import com.garmerex.arc.hzd.signup.fragment.SignupUpgradeFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.event.CurrentLocationTrackingEnabledEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.geojson.Point;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(ReplacementServerRunner.class)
public class UserManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the location manager; fix pushes network fixes through it, each stamped with the
	 * current time.
	 */
	private final ShadowLocationManager fixes = shadowOf(app.getSystemService(LocationManager.class));

	private void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		fixes.simulateLocation(fix);
	}

	/** Taps the hub's tracking switch, the row above the last. */
	private static void tapSwitch(RecyclerView list) {
		// The list is measured and laid out at 1080 by 20000 pixels, so even the second-to-last
		// row has a view holder to find.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		// The switch sits at itemCount - 2; with 6 items, that is position 4.
		list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView.findViewById(R.id.track_location_switch).performClick();
	}

	@Test
	public void theSwitchAsksForLocationThenTheTrackedPlaceFollowsTheFixAndItsAlertsShow() {
		UserManager users = signUpWithPlaces();
		fixes.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlertsFragment()).commitNow();
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		AlertsAdapter adapter = (AlertsAdapter) list.getAdapter();
		// The feed must show four alerts before tracking is switched on.
		assertTrue(until(() -> adapter.getAlerts().size() == 4));

		// each permission the switch asks for is granted
		tapSwitch(list);
		// Each pass grants and answers the last recorded request. The loop ends once the last
		// request is the one just answered, so any further request made in response to an answer
		// is granted too.
		for (ShadowActivity.PermissionsRequest asked = null; asked != shadowOf(activity).getLastRequestedPermission(); ) {
			asked = shadowOf(activity).getLastRequestedPermission();
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			// Activity keeps this flag set while a request is open and refuses new requests until
			// it clears, so it is cleared by hand.
			ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // as the system's answer does
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		}

		// the first fix, in Kansas, makes the tracked place; the next, in Minneapolis, moves it into a winter storm
		fix(39.0, -98.0);
		// The first fix must create the tracked place and sync it with the server before the
		// second fix is sent, so the second fix moves an existing place.
		assertTrue(until(() -> MonitoredLocationHelper.getTrackedLocation(users.getUser()) != null && users.areLocationsSyncedWithServer()));
		fix(44.98, -93.27);
		// The fifth alert belongs to the moved place.
		assertTrue(until(() -> adapter.getAlerts().size() == 5));
		Point tracked = (Point) MonitoredLocationHelper.getTrackedLocation(users.getUser()).getRegion();
		assertEquals(-93.27, tracked.getCoordinates().getLongitude(), 1e-9);
		// Three signed-up places plus the tracked one.
		assertEquals(4, users.getUser().getLocations().length);
		assertTrue(users.isTrackerActive());

		// switched off: the tracked place goes, on the server too, and the tracker stops
		tapSwitch(list);
		// Switching off drops the tracked place's alert from the feed.
		assertTrue(until(() -> adapter.getAlerts().size() == 4));
		assertEquals(3, users.getUser().getLocations().length);
		assertFalse(users.isTrackerActive());
	}

	/** The answers a request gives its handler. */
	private static class Answers implements UserManager.RetrieveUserHandler {
		/**
		 * Stays null until a retrieval finishes, so tests can wait on it. status and failCode
		 * start at -1, before any location callback arrives.
		 */
		Boolean failed;
		int status = -1, failCode = -1;

		@Override public void onUserRetrievalStart() {}

		@Override public void onUserRetrievalFinished(boolean failed, UserManager.RegistrationType type) {
			this.failed = failed;
		}

		@Override public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location) {
			this.status = status;
			this.failCode = failCode;
		}
	}

	@Test
	public void trackingFailsWithoutPermissionLocationServicesOrAFixAndTurnsTheSwitchOff() {
		UserManager users = signUpWithPlaces();
		boolean[] enabled = {true};
		// Records the last tracking-enabled event from the bus; the array lets the anonymous
		// subscriber write the value back.
		BusHelper.getInstance().register(new Object() {
			@Subscribe public void on(CurrentLocationTrackingEnabledEvent event) {
				enabled[0] = event.isEnabled();
			}
		});
		Answers answers = new Answers();
		// Without permissions the call returns null, reports FAILURE_PERMISSIONS, and a
		// disabled-tracking event turns the switch off.
		assertNull(users.registerCurrentLocation(true, answers));
		assertEquals(UserManager.RegisterLocationHandler.FAILURE_PERMISSIONS, answers.failCode);
		assertFalse(enabled[0]);

		// Both the fine-location permission and the tracking permission the manager checks are
		// granted, so the next failure must come from the location settings.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, UserManager.getTrackingPermissionToCheck());
		fixes.setLocationEnabled(false);
		users.registerCurrentLocation(true, answers);
		assertEquals(UserManager.RegisterLocationHandler.FAILURE_SETTINGS, answers.failCode);

		// no fix comes, nor on the second try
		fixes.setLocationEnabled(true);
		fixes.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Reset here, so a later false can only come from the fix that never arrives.
		enabled[0] = true;
		users.registerCurrentLocation(true, answers);
		// 61 seconds of main-looper time pass with no fix, which is enough for both tries to give
		// up, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(UserManager.RegisterLocationHandler.LOCATION_FAILED, answers.status);
		assertEquals(UserManager.RegisterLocationHandler.FAILURE_NETWORK, answers.failCode);
		assertFalse(enabled[0]);
		assertNull(MonitoredLocationHelper.getTrackedLocation(users.getUser()));
	}

	@Test
	public void theKeptUserLoadsWithoutTheServerAnUnreadableOneDoesNotAndAFailedSyncStaysPending() {
		UserManager users = signUpWithPlaces();
		String id = users.getUser().getId();
		String server = ModuleSettings.ALERTS_BASE_URL;
		// Points the alerts API at a local address where requests fail; the finally block restores
		// it for later tests.
		ModuleSettings.ALERTS_BASE_URL = "http://127.0.0.1:1/";
		try {
			Answers kept = new Answers();
			// Loading must succeed from the kept user file alone, giving the same id.
			users.load(kept);
			assertEquals(Boolean.FALSE, kept.failed);
			assertEquals(id, users.getUser().getId());

			Answers failed = new Answers();
			// An update while the server fails must report LOCATION_FAILED and leave the places
			// marked as not synced.
			users.updateLocation(users.getUser().getLocations()[0], failed);
			assertTrue(until(() -> failed.status == UserManager.RegisterLocationHandler.LOCATION_FAILED));
			assertFalse(users.areLocationsSyncedWithServer());

			// Overwriting the user file with text that is not a user makes the next load report
			// failure.
			AppConfiguration.getInstance().getFileManager().writeFile(users.getUserFilePath(), "not a user");
			Answers unreadable = new Answers();
			users.load(unreadable);
			assertTrue(until(() -> unreadable.failed != null));
			assertTrue(unreadable.failed);
		} finally {
			ModuleSettings.ALERTS_BASE_URL = server;
		}
	}

	@Test
	public void aUserWithSyncedPlacesIsRestoredFromTheServerOnANewInstallOfTheSameDevice() {
		// A fixed device id is set before sign-up, so the new install below presents the same
		// device to the server.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e6f7a8b9c0d1e2f");
		UserManager users = signUpWithPlaces();
		String id = users.getUser().getId();

		// a new install: no user file, no settings, nothing kept in memory
		assertTrue(new File(users.getUserFilePath()).delete());
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		users.setUser(new User());
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Starting with the launcher intent acts like a fresh start of the app.
		BootActivity boot = Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
		assertTrue(until(() -> boot.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) != null));
		// The boot screen ends on the sign-up upgrade fragment, and by then the user has been
		// restored from the server with the same id and its three places.
		assertTrue(boot.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof SignupUpgradeFragment);
		assertEquals(id, users.getUser().getId());
		assertEquals(3, users.getUser().getLocations().length);
	}
}
