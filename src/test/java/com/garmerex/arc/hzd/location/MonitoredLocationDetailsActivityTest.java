/*
 * Robolectric tests of a place's details screen as the alerts list in the hub opens it, with the
 * replacement server behind the save, sync and delete calls. The first test edits one place in
 * turn through the rename dialog, the radius editor, the contacts picker with a fake contacts
 * provider, and the notification settings screen. It then checks the result handed back on up and
 * the copy saved when the screen pauses, and deletes a second place through the server. The second
 * test makes the server unreachable and checks that a rename dialog is gone after recreation and
 * that a failed delete leaves the screen open with an error. The public contactsHold helper is
 * available to other tests too.
 */
package com.garmerex.arc.hzd.location;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.controller.adapter.AlertsAdapter;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.feed.fragment.AlertsFragment;
import com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.geojson.Circle;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A place's details, opened from the hub's place row, against the replacement server. */
@RunWith(ReplacementServerRunner.class)
public class MonitoredLocationDetailsActivityTest {

	/** The phone's contacts: a provider in which every contact is the one given. */
	public static void contactsHold(long id, String name) {
		// The provider is registered under the contacts authority, so any query the screen makes
		// against contacts reaches it.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			// The query ignores the uri, filter and order, so every lookup gets the same single
			// contact whatever id the picked URI holds.
			@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				// The values go into the requested columns by position: id into the first column,
				// name into the second. Arrays.copyOf pads with nulls or cuts to size, so three
				// columns get {7, "Ann", null} and one column gets {7}.
				cursor.addRow(Arrays.copyOf(new Object[] {id, name}, columns.length));
				return cursor;
			}
			// The remaining operations do nothing and report no change.
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String where, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
	}

	@Test
	public void aPlaceIsRenamedResizedGivenPeopleAndSettingsThenSavedAndAnotherIsDeletedOnTheServer() {
		UserManager users = AlertsFragmentTest.signUpWithPlaces();
		// A bare AppCompatActivity hosts the alerts fragment, so the test gets the hub's list
		// without going through the main screen.
		AppCompatActivity hub = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// commitNow attaches the fragment right away, so its recycler view can be found on the
		// next line.
		hub.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlertsFragment()).commitNow();
		RecyclerView list = hub.findViewById(R.id.recycler_view);
		assertTrue(until(() -> ((AlertsAdapter) list.getAdapter()).getAlerts().size() == 4));
		// An unmeasured RecyclerView has no child views. Laying it out 20000 pixels tall binds
		// every row, including position 4 after the four alerts, so
		// findViewHolderForAdapterPosition does not return null.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		list.findViewHolderForAdapterPosition(4).itemView.performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		MonitoredLocation place = (MonitoredLocation) open.getSerializableExtra("location");
		// The controller is kept so the test can pause the screen later to trigger the save.
		ActivityController<MonitoredLocationDetailsActivity> controller = Robolectric.buildActivity(MonitoredLocationDetailsActivity.class, open).setup();
		MonitoredLocationDetailsActivity details = controller.get();
		TextView name = details.findViewById(R.id.nick_name);
		TextView radius = details.findViewById(R.id.radius_text);
		assertEquals(place.getName(), name.getText().toString());
		// The place's 3 mi radius is the same whole-mile figure the editor is handed at 304.
		assertEquals("3 mi", radius.getText().toString());
		// The header map shows its circle only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.header_map)).getMap().getCircles().isEmpty());

		// rename
		details.findViewById(R.id.nick_name_group).performClick();
		// The rename dialog is a DialogFragment, which shows only after the looper runs, and the
		// test looks it up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("nickname_dialog")).getDialog();
		((EditText) rename.findViewById(R.id.edit_text)).setText("Beach house");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new name appears only after a wait, so the test polls for it.
		assertTrue(until(() -> "Beach house".equals(name.getText().toString())));

		// radius: the editor takes whole miles and gives back metres
		details.findViewById(R.id.radius_group).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		assertEquals(EditRadiusActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(3, edit.getIntExtra("radius_meters", 0));
		// 10 × 1609.344 = 16093.44 m comes back and shows as 10 mi.
		shadowOf(details).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("radius_meters", 10 * 1609.344));
		assertEquals("10 mi", radius.getText().toString());

		// a person picked from the contacts, then removed with a long press
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		contactsHold(7L, "Ann");
		details.findViewById(R.id.add_contact).performClick();
		Intent pick = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The 70 in the URI does not matter, because the fake provider answers Ann for any query.
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "70")));
		LinearLayout people = details.findViewById(R.id.contact_container);
		// The new person is the last child of the container.
		assertEquals("Ann", ((TextView) people.getChildAt(people.getChildCount() - 1).findViewById(R.id.name)).getText().toString());
		// The count with Ann is kept so the removal and the refused pick can both be checked
		// against it.
		int withAnn = people.getChildCount();
		people.getChildAt(withAnn - 1).performLongClick();
		// The long-press dialog's first item removes the person.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(until(() -> people.getChildCount() == withAnn - 1));
		// the right to read contacts taken back while the picker is open: the pick is refused, not a crash
		details.findViewById(R.id.add_contact).performClick();
		pick = shadowOf(details).getNextStartedActivity();
		// The permission is taken back after the picker was started but before its result arrives.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "70")));
		assertEquals(withAnn - 1, people.getChildCount());
		assertEquals("Unable to add contact from selected third-party service.", ShadowToast.getTextOfLatestToast());

		// the notification settings come back with one event fewer; the map opens full screen
		details.findViewById(R.id.change_notification_settings).performClick();
		Intent settings = shadowOf(details).getNextStartedActivity();
		assertEquals(MonitoredLocationNotificationsActivity.class.getName(), settings.getComponent().getClassName());
		MonitoredLocation edited = (MonitoredLocation) settings.getSerializableExtra("location");
		// Arrays.copyOf to 13 keeps the first 13 settings and drops the rest, which is one event
		// fewer than the 14 the screen sent.
		edited.setSettings(Arrays.copyOf(edited.getSettings(), 13));
		shadowOf(details).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("location", edited));
		details.findViewById(R.id.map_click).performClick();
		assertEquals(MapDetailActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// up: the result a device hands on at finish(), then the place saved and synced on pause
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// The result intent exists as soon as finish is called, before any pause.
		assertEquals("Beach house", ((MonitoredLocation) shadowOf(details).getResultIntent().getSerializableExtra("location")).getName());
		// The saved copy is only checked after pause, when the existing comment says the screen
		// saves the place.
		controller.pause();
		MonitoredLocation saved = MonitoredLocationHelper.getMonitoredLocation(users.getUser(), place.getIdentifier());
		assertEquals("Beach house", saved.getName());
		// The saved radius is the 16093.44 m that came back from the editor.
		assertEquals(10 * 1609.344, ((Circle) saved.getRegion()).getRadius(), 0.01);
		assertEquals(13, saved.getSettings().length);
		assertTrue(until(users::areLocationsSyncedWithServer));

		// delete asks first; the server's answer closes the screen
		MonitoredLocationDetailsActivity other = Robolectric.buildActivity(MonitoredLocationDetailsActivity.class,
			new Intent().putExtra("location", Arrays.stream(users.getUser().getLocations()).filter(l -> l != saved).findFirst().get())).setup().get();
		other.findViewById(R.id.delete_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(other::isFinishing));
		// Two locations remain after the delete.
		assertEquals(2, users.getUser().getLocations().length);
		assertTrue(users.areLocationsSyncedWithServer());
	}

	@Test
	public void aRenameOpenAtRotationClosesAndADeleteTheServerRefusesShowsItsErrorAndKeepsTheScreen() {
		UserManager users = AlertsFragmentTest.signUpWithPlaces();
		// ALERTS_BASE_URL is a static field set to an address with no server, so the delete
		// request fails. The setting stays in place for the rest of the test.
		ModuleSettings.ALERTS_BASE_URL = "http://127.0.0.1:1/";
		ActivityController<MonitoredLocationDetailsActivity> controller = Robolectric.buildActivity(MonitoredLocationDetailsActivity.class,
			new Intent().putExtra("location", users.getUser().getLocations()[1])).setup();
		controller.get().findViewById(R.id.nick_name_group).performClick();
		// The looper runs so the rename dialog is really showing when the screen is recreated.
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		MonitoredLocationDetailsActivity office = controller.get();
		// The dialog fragment is gone from the new instance only after a wait.
		assertTrue(until(() -> office.getSupportFragmentManager().findFragmentByTag("nickname_dialog") == null));

		office.findViewById(R.id.delete_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> office.findViewById(R.id.snackbar_text) != null));
		assertEquals("The place could not be deleted. Try again.", ((TextView) office.findViewById(R.id.snackbar_text)).getText().toString());
		// A failed delete keeps the screen open so the user can try again.
		assertFalse(office.isFinishing());
	}
}
