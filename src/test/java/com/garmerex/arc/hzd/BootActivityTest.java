package com.garmerex.arc.hzd;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.signUpWithPlaces;
import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.arc.hzd.signup.CriticalAlertNoticeActivity;
import com.garmerex.arc.hzd.signup.TutorialActivity;
import com.garmerex.arc.hzd.signup.fragment.SignupStartFragment;
import com.garmerex.arc.hzd.signup.fragment.SignupUpgradeFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


@RunWith(ReplacementServerRunner.class)
public class BootActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final UserManager userManager = AppConfiguration.getInstance().getUserManager();

	/**
	 * Waits until boot either shows a page in fragment_holder or finishes. The wait's result is
	 * ignored, so callers check what they got.
	 */
	private BootActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		BootActivity boot = Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
		until(() -> page(boot) != null || boot.isFinishing());
		return boot;
	}

	private static Fragment page(BootActivity boot) {
		return boot.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
	}

	@Test
	public void launcherSignsUpANewUserThenOpensTheMainScreenWithTheContentsTabs() {
		// A new user (none kept from an earlier test) is created on the alerts server and starts sign-up.
		userManager.setUser(new User());
		assertTrue(page(launch()) instanceof SignupStartFragment);
		User user = userManager.getUser();
		// The id comes from the server's create response.
		assertFalse(user.getId().isEmpty());

		// One who kept places from an earlier version gets the upgrade page.
		user.setLocations(new MonitoredLocation[] {new MonitoredLocation()});
		// Saving it lets the next launch read the stored places.
		userManager.save();
		Fragment upgrade = page(launch());
		assertTrue(upgrade instanceof SignupUpgradeFragment);
		assertTrue(upgrade.getArguments().getBoolean(TutorialActivity.EXTRA_IS_OF_AGE));
		// Clearing the places keeps the next launch off the upgrade page.
		userManager.getUser().setLocations(new MonitoredLocation[0]);
		userManager.save();

		// The last sign-up step ends sign-up; from then on the launcher opens the main screen.
		CriticalAlertNoticeActivity notice = Robolectric.buildActivity(CriticalAlertNoticeActivity.class).setup().get();
		notice.findViewById(R.id.skip_button).performClick();
		// Clears what the skip click started, so the only intent read below is the one boot sends.
		shadowOf(app).clearNextStartedActivities();
		BootActivity boot = launch();
		assertTrue(boot.isFinishing());
		Intent next = shadowOf(boot).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// One bottom tab per tab of the content's tabbed page, the first selected, its page shown and named.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
		// Four tabs, matching the content's tabbed page.
		assertEquals(4, tabs.getItemsCount());
		assertEquals(0, tabs.getCurrentItem());
		assertEquals("Alerts", main.getTabTitles().get(0));
		assertEquals("Alerts", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
		ViewPager pager = main.findViewById(R.id.view_pager);
		assertEquals(0, pager.getCurrentItem());
		// The tag is the one FragmentPagerAdapter gives, "android:switcher:<pager id>:<position>".
		// Only the selected page's menu is visible.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").isMenuVisible());
		// Selecting bottom tab 2 moves the pager there and renames the screen.
		tabs.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Info", main.getTitle().toString());
	}

	@Test
	public void aTrackedPlaceWhoseLocationPermissionWasTakenIsDroppedAtStartOnTheServerToo() {
		// A known user tracks Home; then the location permission is taken away while the app is closed.
		UserManager users = signUpWithPlaces();
		users.getUser().getLocations()[0].getOptions().setTracked(true);
		users.save();
		// The permission is denied while the app is closed, before onCreate runs.
		shadowOf(app).denyPermissions(UserManager.getTrackingPermissionToCheck());

		// The app starts in a new process, where only the start sets the alerts module up.
		ModuleSettings.ALERTS_BASE_URL = null;
		app.onCreate();
		// The tracked place is dropped, so two of the three places are left.
		assertEquals(2, users.getUser().getLocations().length);
		assertNull(MonitoredLocationHelper.getTrackedLocation(users.getUser()));
		// The drop is sent to the server, so the test waits for the sync to finish.
		assertTrue(until(users::areLocationsSyncedWithServer));

		// The server no longer keeps Home: the user it gives back has the two other places.
		boolean[] restored = {false};
		users.restoreFromServer(new UserManager.RetrieveUserHandler() {
			@Override public void onUserRetrievalStart() {}
			@Override public void onUserRetrievalFinished(boolean failed, UserManager.RegistrationType type) { restored[0] = !failed; }
			@Override public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location) {}
		});
		assertTrue(until(() -> restored[0]));
		// Two places in what the server gives back shows that it dropped Home too.
		assertEquals(2, users.getUser().getLocations().length);
	}
}
