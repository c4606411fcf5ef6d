/*
 * Drives the settings screen against the local server that the runner points the app's server URLs
 * at. Every test starts from the same state: a fixed Android ID, a user registered and given an
 * id, developer mode on, the screen built and the queue of started activities emptied. Small
 * helpers read a preference's summary, tap a preference and return the activity it started, accept
 * a confirmation and search the window for a message. The tests cover the summaries, pull and push
 * sync, the outgoing links, the language choice and its restart, the reset by repeated taps and
 * the messages shown when the server refuses.
 */
package com.garmerex.arc.hzd;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.TestNotificationActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.DeviceUtils;
import com.garmerex.storm.content.developer.lib.helper.DeveloperHelper;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import zendesk.support.request.RequestActivity;

@RunWith(ReplacementServerRunner.class)
public class SettingsActivityTest {

	/**
	 * Taken when the instance is built, inside the runner's sandbox, after the runner has reset
	 * the configuration singleton for this test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The manager comes from the configuration made fresh for this test, so a user from an earlier
	 * test is not carried over.
	 */
	private final UserManager users = AppConfiguration.getInstance().getUserManager();
	private SettingsActivity activity;
	private PreferenceFragmentCompat settings;

	@Before
	public void signedUpUserOpensSettings() {
		// A fixed Android ID is set before anything reads it, so the device_id summary can be
		// compared with what DeviceUtils reports.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		users.createNewUser(new UserManager.RetrieveUserHandler() {
			@Override public void onUserRetrievalStart() {}
			@Override public void onUserRetrievalFinished(boolean failed, UserManager.RegistrationType type) {}
			@Override public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location) {}
		});
		// Registration runs in the background; the loop idles the main looper until the user has
		// an id, for at most ten seconds.
		until(() -> users.getUser().getId() != null);
		// Written before the activity is built, so the screen is created with developer mode
		// already on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(DeveloperHelper.KEY_DEVELOPER_MODE, true).apply();
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		// Whatever the setup started is dropped, so click() returns only the activity its own tap
		// started.
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * String.valueOf turns a missing summary into the text "null", so a comparison fails instead
	 * of throwing.
	 */
	private String summary(String key) {
		return String.valueOf(settings.findPreference(key).getSummary());
	}

	/**
	 * Returns the next activity started since the last read, or null when the tap started none, as
	 * with the sync entries, which open a dialog instead.
	 */
	private Intent click(String key) {
		Preference preference = settings.findPreference(key);
		preference.performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps a confirmation's "yes" and waits for its progress dialog to go. */
	private void confirm() {
		// The newest alert dialog is the confirmation just opened by the tap; its positive button
		// starts the server call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The newest dialog is now the progress dialog, and it closes when the call ends.
		until(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		// A further second of idling runs work posted after the dialog closed, such as the message
		// or the summary update.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Depth-first search: true as soon as any TextView in the tree shows exactly the given text,
	 * false for a leaf that does not.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void settingsShowTheIdsSyncWithTheServerChangeLanguageAndReset() {
		assertEquals("0.3.5-streaming", summary("storm_version"));
		assertEquals("1.0 build 1", summary("version_number"));
		assertEquals(DeviceUtils.getAndroidId(app), summary("device_id"));
		assertEquals(users.getUser().getId(), summary("user_id"));
		assertEquals("Automatic", summary("locale"));
		assertFalse(summary("sync_timestamp").contains("sync required"));
		// The analytics hits are read through the drawer test's helper; the last hit comes from
		// opening this screen.
		Map<String, String> page = MainActivityDrawerTest.hits(app).get(MainActivityDrawerTest.hits(app).size() - 1);
		assertEquals("Settings", page.get("screenName"));

		// Pull and push, each after its confirmation, leave the places in sync
		String id = users.getUser().getId();
		// The started activity is not used here; the tap only opens the confirmation that
		// confirm() accepts.
		click("server_sync_pull");
		confirm();
		// A pull replaces the local copy with the server's, and the id is the same afterwards.
		assertEquals(id, users.getUser().getId());
		click("server_sync_push");
		confirm();
		assertFalse(summary("sync_timestamp").contains("sync required"));

		assertEquals(RequestActivity.class.getName(), click("send_info").getComponent().getClassName());
		assertEquals("market://details?id=" + app.getPackageName(), click("visit_play").getDataString());
		assertEquals(TestNotificationActivity.class.getName(), click("notification_test").getComponent().getClassName());

		// Language: the list comes from the manifest; a choice is kept and the app restarts in it
		click("locale");
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		// Two languages are listed; item 1 is the one logged as "Switch to en" and stored as
		// "USA_en".
		assertEquals(2, languages.getListView().getCount());
		shadowOf(languages).clickOnItem(1);
		languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the dialog's button: the stored choice, the analytics
		// event and the restart.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Switch to en", MainActivityDrawerTest.hits(app).get(MainActivityDrawerTest.hits(app).size() - 1).get("action"));
		assertEquals("USA_en", PreferenceManager.getDefaultSharedPreferences(app).getString("locale", null));
		assertEquals("cache://languages/usa_en.json", AppConfiguration.getInstance().getLanguageUri(app).toString());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(BootActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The sixth tap on the device id makes a new user, drops the earned badges and restarts the app
		BadgeManager.getInstance().achieveBadgeWithId(app, "1");
		// Five taps are not enough: the id stays the same and no activity is started.
		for (int i = 0; i < 5; i++) settings.findPreference("device_id").performClick();
		assertEquals(id, users.getUser().getId());
		// The sixth tap starts BootActivity, which click() returns.
		assertEquals(BootActivity.class.getName(), click("device_id").getComponent().getClassName());
		assertTrue(users.getUser().getId() == null || users.getUser().getId().isEmpty());
		assertFalse(new java.io.File(users.getUserFilePath()).exists());
		assertFalse(BadgeManager.getInstance().isAchieved(app, "1"));
		// The wearable message is sent asynchronously, so the test waits for it before asserting
		// that it arrived.
		until(() -> Wearable.WATCH.getReceived().stream().anyMatch(m -> m.getPath().equals("/delete_account")));
		assertTrue(Wearable.WATCH.getReceived().stream().anyMatch(m -> m.getPath().equals("/delete_account")));
	}

	@Test
	public void theLanguagePageOpensSettingsWithTheLanguageListShown() {
		// Opening the page named "language_switch" starts an activity; building SettingsActivity
		// from that intent should show the language list right away.
		MainApplication.launchNamedStormPage(activity, "language_switch");
		Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		assertEquals("Change", MainActivityDrawerTest.hits(app).get(MainActivityDrawerTest.hits(app).size() - 1).get("action"));
	}

	@Test
	public void aServerThatRefusesPullOrPushLeavesAMessage() {
		String base = ModuleSettings.ALERTS_BASE_URL;
		// Adding "refusing/" to the base makes the server refuse both sync calls; the finally
		// block restores the shared static even when an assertion fails.
		ModuleSettings.ALERTS_BASE_URL = base + "refusing/";
		try {
			click("server_sync_pull");
			confirm();
			// The messages are searched for in the window's whole view tree, which holds whatever
			// view shows them.
			assertTrue(shows(activity.getWindow().getDecorView(), "Could not retrieve data from server. Please check your connection."));
			click("server_sync_push");
			confirm();
			assertTrue(shows(activity.getWindow().getDecorView(), "Could not send data to server."));
		} finally {
			ModuleSettings.ALERTS_BASE_URL = base;
		}
	}
}
