/*
 * Walks the app's first-run flow from start to finish. The launch intent opens the boot screen,
 * whose continue tap leads through the tutorial pages, the first-place search and people screens
 * and the critical alert notice to the main screen. Each screen is built from the intent the one
 * before it started. Results are passed back by hand with receiveResult, innermost screen first.
 * Before each test the shared event bus and the in-memory user are reset. A second test shows that
 * a user who already has places gets two more tutorial pages, including a transfer page.
 */
package com.garmerex.arc.hzd.signup;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.arc.hzd.BootActivity;
import com.garmerex.arc.hzd.MainActivity;
import com.garmerex.arc.hzd.MainActivityDrawerTest;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.location.AddPeopleActivity;
import com.garmerex.arc.hzd.location.SearchLocationActivity;
import com.garmerex.arc.hzd.signup.fragment.AddFirstLocationFragment;
import com.garmerex.arc.hzd.signup.fragment.TutorialTransferFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(ReplacementServerRunner.class)
public class SignupTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken from the app singleton, so it is the same manager the screens use, and it outlives
	 * each test's application.
	 */
	private final UserManager users = AppConfiguration.getInstance().getUserManager();

	@Before
	public void freshInstall() throws Exception {
		// The bus is process-wide; screens left open by other tests in this JVM would get this test's events.
		Field bus = BusHelper.class.getDeclaredField("instance");
		bus.setAccessible(true);
		// Sets the private static "instance" field to null by reflection.
		bus.set(null, null);
		// A fresh install: no user left in memory by earlier tests (the app's singletons outlive each test's Application)
		users.setUser(new User());
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails at once if the intent is for another screen, so a wrong step in the flow shows up
		// here rather than as a missing view later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private BootActivity boot() {
		// Starts from the app's own launch intent, as a fresh start would.
		BootActivity boot = start(BootActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Boot either finishes at once or shows a fragment after setup; the poll covers both, and
		// its result is not asserted.
		until(() -> boot.isFinishing() || boot.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) != null);
		return boot;
	}

	private static void next(TutorialActivity tutorial, int pages) {
		ViewPager pager = tutorial.findViewById(R.id.view_pager);
		// Checks the page count first, then taps continue once per page and idles after each tap,
		// so the pager settles before the next one.
		assertEquals(pages, pager.getAdapter().getCount());
		for (int i = 0; i < pages; i++) {
			tutorial.findViewById(R.id.continue_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void newUserGoesFromStartThroughTutorialAndFirstPlaceToTheNoticeThenTheMainScreen() {
		BootActivity boot = boot();
		boot.findViewById(R.id.continue_button).performClick();
		assertTrue(boot.isFinishing());
		List<Map<String, String>> hits = MainActivityDrawerTest.hits(app);
		// The last analytics hit recorded is the start of set-up.
		assertEquals("Begin set-up", hits.get(hits.size() - 1).get("action"));
		TutorialActivity tutorial = start(TutorialActivity.class, shadowOf(boot).getNextStartedActivity());
		// Three tutorial pages lead to the first-place page.
		next(tutorial, 3);
		Fragment first = tutorial.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		assertTrue(first instanceof AddFirstLocationFragment);

		// The first place: search, accept, no people, then the finish page creates it on the server
		first.getView().findViewById(R.id.continue_button).performClick();
		Intent searchIntent = shadowOf(tutorial).getNextStartedActivity();
		SearchLocationActivity search = start(SearchLocationActivity.class, searchIntent);
		Address address = new Address(Locale.US);
		address.setLatitude(38.9);
		address.setLongitude(-77.0);
		address.setLocality("Washington");
		address.setAddressLine(0, "Washington, DC");
		// Feeds a picked address straight into the search screen's callback, with no live search.
		search.onSearchItemClick(address);
		search.findViewById(R.id.accept).performClick();
		Intent addIntent = shadowOf(search).getNextStartedActivity();
		ActivityController<AddPeopleActivity> add = Robolectric.buildActivity(AddPeopleActivity.class, addIntent).setup();
		add.get().findViewById(R.id.no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Creating the place on the server finishes asynchronously; the result code turns OK once
		// it is done.
		until(() -> shadowOf(add.get()).getResultCode() == Activity.RESULT_OK);
		assertEquals(1, users.getUser().getLocations().length);
		// The title uses the name the new place was given.
		assertEquals(users.getUser().getLocations()[0].getName() + " has been added", ((TextView) add.get().findViewById(R.id.title)).getText().toString());
		add.get().findViewById(R.id.continue_button).performClick();
		assertTrue(add.get().isFinishing());

		// The results go back up; the notice ends sign-up
		shadowOf(search).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add.get()).getResultIntent());
		// Results are delivered innermost first: the people screen's to search, then search's to
		// the tutorial, which then starts the notice.
		shadowOf(tutorial).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		CriticalAlertNoticeActivity notice = start(CriticalAlertNoticeActivity.class, shadowOf(tutorial).getNextStartedActivity());
		notice.findViewById(R.id.skip_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());

		// Next start: the main screen
		shadowOf(app).clearNextStartedActivities();
		// With sign-up done, the next boot goes straight to the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(boot()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userWithPlacesGetsTheUpgradeAndTransferPagesThenTheNotice() {
		// The first boot sets up the stored user before two places are added and saved, so the
		// second boot sees a returning user.
		boot();
		users.getUser().setLocations(new MonitoredLocation[] {new MonitoredLocation(), new MonitoredLocation()});
		users.save();
		BootActivity boot = boot();
		boot.findViewById(R.id.continue_button).performClick();
		TutorialActivity tutorial = start(TutorialActivity.class, shadowOf(boot).getNextStartedActivity());
		ViewPager pager = tutorial.findViewById(R.id.view_pager);
		// Jumps to page 3 so its fragment gets created and its title can be read.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the pager has made page 3, instantiateItem returns that existing fragment.
		TutorialTransferFragment transfer = (TutorialTransferFragment) pager.getAdapter().instantiateItem(pager, 3);
		// The count of 2 comes from the two places saved above.
		assertEquals("We've transferred your 2 monitored places.", ((TextView) transfer.getView().findViewById(R.id.title)).getText().toString());
		pager.setCurrentItem(0);
		// This user's pager has five pages, two more than a new user's, and leaving the last one
		// starts the notice.
		next(tutorial, 5);
		assertEquals(CriticalAlertNoticeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}
}
