/*
 * Drives MainActivity under Robolectric against the replacement server. It checks the drawer items
 * and the intents they start, a tab list holding a native page the app makes no tab page for, and
 * the start-up notices, their answers and that they do not return. Intents are read in start order
 * through next(), and hits reads the events recorded by the analytics tracker for the app's
 * tracker code.
 */
package com.garmerex.arc.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.accessibility.AccessibilityManager;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.garmerex.arc.hzd.feed.AlertHelpActivity;
import com.garmerex.arc.hzd.toolkit.ToolkitActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import zendesk.support.request.RequestActivity;

@RunWith(ReplacementServerRunner.class)
public class MainActivityDrawerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent next() {
		// Takes the oldest queued intent off the shadow application's queue, or gives null when
		// none is left, so each call sees the next start.
		return shadowOf(app).getNextStartedActivity();
	}

	public static List<Map<String, String>> hits(Context context) {
		// Public and static, so other tests can read the same recorded events.
		return GoogleAnalytics.getInstance(context).newTracker(context.getString(com.garmerex.sharedclasses.R.string.ga_tracker_code)).getHits();
	}

	@Test
	public void drawerItemsOpenFeedbackWithItsFieldsAlertHelpTheStoreToolkitAndSettings() throws Exception {
		// Both permissions are granted before start-up, so the drawer test runs without the
		// permission prompts the third test goes through.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Drops the intents start-up queued, so the first next() returns the feedback intent.
		shadowOf(app).clearNextStartedActivities();
		Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();

		// performIdentifierAction runs the item's action as a tap on it would.
		menu.performIdentifierAction(R.id.menu_item_navigation_feedback, 0);
		Intent feedback = next();
		assertEquals(RequestActivity.class.getName(), feedback.getComponent().getClassName());
		assertTrue(feedback.getStringExtra("zendesk.subject").startsWith("Feedback from "));
		assertEquals("android", feedback.getStringArrayExtra("zendesk.tags")[0]);
		List<String> fields = feedback.getStringArrayListExtra("zendesk.fields");
		// Each custom field is passed as an "id: value" string.
		assertTrue(fields.contains("360009996791: android"));
		assertTrue(fields.contains("360016447851: " + app.getPackageName()));
		// The attachment is the request's details as JSON, the user among them
		String json = new String(Files.readAllBytes(new File(feedback.getStringArrayListExtra("zendesk.files").get(0)).toPath()));
		// The spacing in the match follows the attachment's pretty-printed JSON, with a space
		// after each colon.
		assertTrue(json.contains("\"package_name\": \"" + app.getPackageName() + "\""));

		menu.performIdentifierAction(R.id.menu_item_navigation_help, 0);
		assertEquals(AlertHelpActivity.class.getName(), next().getComponent().getClassName());
		menu.performIdentifierAction(R.id.menu_item_navigation_review, 0);
		// The review item opens the store page through a market URI holding this app's package
		// name.
		assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
		menu.performIdentifierAction(R.id.menu_item_navigation_toolkit, 0);
		assertEquals(ToolkitActivity.class.getName(), next().getComponent().getClassName());
		menu.performIdentifierAction(R.id.menu_item_navigation_settings, 0);
		assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
		controller.destroy();
	}

	@Test
	public void aTabWithNoPageInTheAppIsLeftEmpty() throws Exception {
		// Content that adds the toolkit's native page as a tab: the app makes no tab page of it
		File tabs = new File(app.getFilesDir(), "storm/pages/tabs.json");
		// The tab list is rewritten before MainActivity is built, so the activity loads the
		// changed file.
		String json = new String(Files.readAllBytes(tabs.toPath()));
		// Inserting right after the opening bracket makes the native page the first tab, at index
		// 0.
		Files.write(tabs.toPath(), json.replace("\"pages\": [", "\"pages\": [{\"src\": \"app://native/pages/toolkit\", \"name\": \"toolkit\", \"type\": \"NativePage\"},").getBytes());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five pages are the four content tabs the launcher test expects plus the inserted one.
		assertEquals(5, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
		// The fragment for tab 0 exists, but it has no view, so the tab is empty rather than
		// missing.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView());
	}

	@Test
	public void startupNoticesShowOnceAndTheirAnswersWork() {
		// Touch exploration is turned on so that the screen-reader reminder appears at start.
		shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setTouchExplorationEnabled(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		// Critical-alert notice: "Open" opens the app's notification settings
		androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof androidx.appcompat.app.AlertDialog).findFirst().get();
		// Clears the start-up intents, so next() returns the one started by the Open button.
		shadowOf(app).clearNextStartedActivities();
		notice.findViewById(R.id.open_button).performClick();
		assertFalse(notice.isShowing());
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().getAction());

		// The location prompt comes first; granting it sends its event and asks for notifications
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Request code 1 answers the location prompt, and code 2, checked below, belongs to the
		// notification prompt.
		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		// The last hit is the newest event recorded.
		Map<String, String> hit = hits(app).get(hits(app).size() - 1);
		assertEquals("Accept Location", hit.get("action"));
		assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// Answering the notification prompt leaves the zip lookup to run again on the next start
		main.onRequestPermissionsResult(2, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
		// After the notification answer the "zip" key stays unset, which leaves the lookup to run
		// on the next start.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("zip"));
		// A denied location prompt is not asked again
		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
		// A denied location answer writes "zip" as true, and that stored flag is what keeps the
		// prompt from being asked again.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("zip", false));

		// Screen-reader reminder: one answer opens TalkBack's store page, the other stops the reminder
		AlertDialog reminder = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment")).getDialog();
		reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the posted click handling before the started intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.google.android.marvin.talkback", next().getDataString());
		reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The lookup defaults to true, so false shows that the negative answer stored the choice.
		assertFalse(app.getSharedPreferences("installGASPreference", Context.MODE_PRIVATE).getBoolean("showGASReminder", true));

		// On the next start neither the notice nor the reminder shows again
		ShadowDialog.reset();
		// Dialog records were reset just above, so any dialog seen next must come from the new
		// start.
		controller.destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// With the records reset, a null latest dialog means the second start showed no
		// critical-alert notice.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment"));
		controller.destroy();
	}
}
