package com.garmerex.arc.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.arc.hzd.signup.CriticalAlertNoticeActivity;
import com.garmerex.arc.hzd.signup.TutorialActivity;
import com.garmerex.arc.hzd.signup.fragment.SignupStartFragment;
import com.garmerex.arc.hzd.signup.fragment.SignupUpgradeFragment;
import com.garmerex.arc.lib.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

	private static Fragment bootPage() {
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		assertNull(shadowOf(boot).getNextStartedActivity());
		return boot.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
	}

	@Test
	public void routesIntoSignupUntilItIsFinishedThenToTheMainScreen() {
		User user = AppConfiguration.getInstance().getUserManager().getUser();
		MonitoredLocation[] kept = user.getLocations();
		try {
			// A new user starts sign-up; one who kept places from an earlier version gets the upgrade page.
			assertTrue(bootPage() instanceof SignupStartFragment);
			user.setLocations(new MonitoredLocation[] {new MonitoredLocation()});
			Fragment upgrade = bootPage();
			assertTrue(upgrade instanceof SignupUpgradeFragment);
			assertTrue(upgrade.getArguments().getBoolean(TutorialActivity.EXTRA_IS_OF_AGE));
		} finally {
			user.setLocations(kept);
		}

		// The last sign-up step ends sign-up; from then on the launcher opens the main screen.
		CriticalAlertNoticeActivity notice = Robolectric.buildActivity(CriticalAlertNoticeActivity.class).setup().get();
		notice.findViewById(R.id.skip_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());

		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
		assertTrue(boot.isFinishing());
	}
}
