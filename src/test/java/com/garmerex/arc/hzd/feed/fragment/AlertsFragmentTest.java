/*
 * Shows the alerts hub, a list of alerts, alert groups, place cards and action rows, with data
 * from the local server, and also provides the shared helpers used by the details tests. until
 * idles the main looper in 10 ms steps, for at most ten seconds, until a condition holds;
 * signUpWithPlaces registers a user, gives it three known places, syncs them and waits for the
 * sync; rows lays a list out tall enough that every row has a bound view holder. The tests open
 * the hub through the main screen or place AlertsFragment in a bare activity, then check the rows,
 * the counts, the buttons and the state after failures, an empty result and a user the server no
 * longer knows.
 */
package com.garmerex.arc.hzd.feed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.adapter.AlertsAdapter;
import com.garmerex.arc.hzd.MainActivity;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.hzd.feed.AlertGroupActivity;
import com.garmerex.arc.hzd.location.MonitoredLocationDetailsActivityTest;
import com.garmerex.arc.hzd.toolkit.ImSafeActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.model.AlertGroup;
import com.garmerex.geojson.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(ReplacementServerRunner.class)
public class AlertsFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Idles the main looper until the condition holds (10 s at most); returns it. */
	public static boolean until(BooleanSupplier condition) {
		// The deadline is checked after the condition, so a condition that already holds returns
		// at once without idling.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// Checked once more after the loop, so a condition that holds only at the deadline still
		// returns true; callers may ignore the result.
		return condition.getAsBoolean();
	}

	/**
	 * A user signed up on the alerts server with three places: Home in southern Miami-Dade (two hurricane
	 * alerts in force, one to come), Office in Broward (a flood alert) and a cabin in Kansas that no alert meets.
	 */
	public static UserManager signUpWithPlaces() {
		UserManager users = AppConfiguration.getInstance().getUserManager();
		users.createNewUser(new UserManager.RetrieveUserHandler() {
			@Override public void onUserRetrievalStart() {}
			@Override public void onUserRetrievalFinished(boolean failed, UserManager.RegistrationType type) {}
			@Override public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location) {}
		});
		// The id starts empty and is set once the server has registered the user.
		assertTrue(until(() -> !users.getUser().getId().isEmpty()));
		// The places are set only after registration; each is a circle around a point, in lng and
		// lat order, with a radius of 5000.
		users.getUser().setLocations(new MonitoredLocation[] {place("Home", -80.8, 25.2), place("Office", -80.25, 26.12), place("Cabin", -100, 40)});
		// A one-element array, because the lambda cannot assign a local variable.
		boolean[] synced = {false};
		// The flag is set only on a callback without a failure code, so a failed sync makes the
		// assertion below fail after ten seconds.
		users.syncToServer(null, (status, failCode, location) -> synced[0] = failCode == UserManager.RegisterLocationHandler.FAILURE_NONE, 0);
		assertTrue(until(() -> synced[0]));
		return users;
	}

	static MonitoredLocation place(String name, double lng, double lat) {
		MonitoredLocation place = new MonitoredLocation();
		place.setName(name);
		place.setRegion(new Circle(lng, lat, 5000));
		// Default settings are added as the app adds them to a new place, so that the place is
		// filled like one the user made.
		MonitoredLocationHelper.addDefaultSettingsToLocation(RuntimeEnvironment.getApplication(), AppConfiguration.getInstance().getDisasterManager(), place);
		return place;
	}

	private static List<Object> rows(RecyclerView list) {
		List<Object> rows = new ArrayList<>();
		// The layout is 20000 pixels tall, so every row is laid out and bound; positions outside
		// the laid-out area would give null.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			rows.add(list.findViewHolderForAdapterPosition(i));
		}
		return rows;
	}

	private static View row(RecyclerView list, int position) {
		// Lays the list out again each time it is called, so it reads rows after any change in the
		// adapter.
		return ((RecyclerView.ViewHolder) rows(list).get(position)).itemView;
	}

	/** The hub as the app opens it: the main screen's first tab. */
	private RecyclerView hub() {
		// Both permissions are granted before the main screen starts, so neither prompt appears
		// over the hub.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Whatever the main screen started while opening is dropped, so each
		// getNextStartedActivity below returns only what a tap started.
		shadowOf(app).clearNextStartedActivities();
		return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AlertsFragment).findFirst().get().requireView().findViewById(R.id.recycler_view);
	}

	@Test
	public void hubShowsTheAlertsAndGroupsOfTheUsersPlacesAndItsButtonsOpenTheirScreens() {
		UserManager users = signUpWithPlaces();
		RecyclerView list = hub();
		AlertsAdapter adapter = (AlertsAdapter) list.getAdapter();
		// Four alerts: the two hurricane alerts in force and the one to come at Home, and the
		// flood at Office.
		assertTrue(until(() -> adapter.getAlerts().size() == 4));
		// a first load (the sync cleared the cache) shows the alerts from the top
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

		// the hurricane group at Home (3 alerts), the Office flood, the toolbar, the heading, three places, the switch, the Flickr notice
		assertEquals(9, adapter.getItemCount());
		assertEquals("3 places", ((TextView) row(list, 3).findViewById(R.id.description)).getText().toString());
		// The alert requests carried a StormId header, recorded in the shared header map.
		assertTrue(AlertsAPIManager.CUSTOM_HEADERS.get("StormId") != null);
		// the heading counts the places listed after each change
		users.unregisterLocation(users.getUser().getLocations()[2], null);
		assertTrue(until(() -> adapter.getItemCount() == 8));
		assertEquals("2 places", ((TextView) row(list, 3).findViewById(R.id.description)).getText().toString());

		row(list, 2).findViewById(R.id.im_safe_button).performClick();
		assertEquals(ImSafeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		row(list, 2).findViewById(R.id.alerts_help_button).performClick();
		assertNotNull(shadowOf(app).getNextStartedActivity());

		// the group opens its own list: the active alerts, then the one issued to start later
		row(list, 0).performClick();
		Intent group = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertGroupActivity.class.getName(), group.getComponent().getClassName());
		// The group is passed whole in the intent, with its three alerts.
		assertEquals(3, ((AlertGroup) group.getSerializableExtra("extra_key_alert_group")).getAlerts().size());
		AlertGroupActivity groupScreen = Robolectric.buildActivity(AlertGroupActivity.class, group).setup().get();
		RecyclerView groupList = groupScreen.findViewById(R.id.recycler_view);
		// Row 3 of the group's list is the "Issued" heading, before the alert that starts later.
		assertEquals("Issued", ((TextView) row(groupList, 3).findViewById(R.id.subheading)).getText().toString());
		assertEquals(6, groupList.getAdapter().getItemCount());

		// a single alert opens its details
		row(list, 1).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Row 1 is the Office flood, passed in the "alert" extra.
		assertEquals("noaa-fl-0002", ((Alert) details.getSerializableExtra("alert")).getId());

		// a long press deletes it; it stays gone when the hub is opened again
		row(list, 1).performLongClick();
		// The long press opens a popup menu; its delete item is clicked through the listener that
		// the shadow keeps.
		MenuItem delete = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete);
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(delete);
		assertTrue(until(() -> adapter.getAlerts().size() == 3));
		AlertsAdapter second = (AlertsAdapter) hub().getAdapter();
		// A condition that never holds: idles the full ten seconds so the second hub's load ends
		// before it is counted.
		until(() -> false);
		// The deleted alert stays gone after a new load, so three are left.
		assertEquals(3, second.getAlerts().size());
	}

	@Test
	public void aPlaceCardShowsTwoHazardsAndTwoPeopleThenTheCountOfTheRest() {
		UserManager users = signUpWithPlaces();
		MonitoredLocation home = users.getUser().getLocations()[0], cabin = users.getUser().getLocations()[2];
		MonitoredLocationHelper.addDefaultSettingsToLocation(app, AppConfiguration.getInstance().getDisasterManager(), home);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		MonitoredLocationDetailsActivityTest.contactsHold(7L, "Ann");
		// Four contact ids are saved for Home, but the contact store holds only 7, "Ann"; the
		// summary still counts four people.
		ContactsHelper.saveContactsForLocation(app, home, new HashSet<>(Arrays.asList("7", "8", "9", "10")));
		// Cabin becomes tracked, which puts "You" in its first people slot.
		cabin.getOptions().setTracked(true);
		ContactsHelper.saveContactsForLocation(app, cabin, new HashSet<>(Arrays.asList("7", "8", "9")));
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// The fragment is placed in a bare activity and committed at once, so the list is there
		// before the loop waits for it.
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlertsFragment()).commitNow();
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		assertTrue(until(() -> ((AlertsAdapter) list.getAdapter()).getAlerts().size() == 4));
		// The card is found by its name text rather than by position, as places come after the
		// alert rows.
		View card = rows(list).stream().map(h -> ((RecyclerView.ViewHolder) h).itemView)
			.filter(v -> v.findViewById(R.id.name) instanceof TextView && "Home".equals(((TextView) v.findViewById(R.id.name)).getText().toString())).findFirst().get();
		// 14 hazards and 4 people for Home; each card shows two of each and a third slot with the
		// rest.
		assertEquals("4 people, 14 hazards", ((TextView) card.findViewById(R.id.summary)).getText().toString());
		ViewGroup hazards = card.findViewById(R.id.alert_container), people = card.findViewById(R.id.people_container);
		assertEquals(3, hazards.getChildCount());
		// 14 - 2 shown = "+12".
		assertEquals("+12", ((TextView) hazards.getChildAt(2).findViewById(R.id.overflow)).getText().toString());
		assertEquals(3, people.getChildCount());
		// 4 - 2 shown = "+2".
		assertEquals("+2", ((TextView) people.getChildAt(2).findViewById(R.id.overflow)).getText().toString());
		// a tracked place: "You" takes the first slot, so one person shows and the badge counts the other two
		ViewGroup near = rows(list).stream().map(h -> ((RecyclerView.ViewHolder) h).itemView).filter(v -> v.findViewById(R.id.name) instanceof TextView
			&& cabin.getName().equals(((TextView) v.findViewById(R.id.name)).getText().toString())).findFirst().get().findViewById(R.id.people_container);
		assertEquals("You", ((TextView) near.getChildAt(0).findViewById(R.id.overflow)).getText().toString());
		// With "You" in the first slot, 1 of Cabin's 3 contacts shows; 3 - 1 = "+2".
		assertEquals("+2", ((TextView) near.getChildAt(2).findViewById(R.id.overflow)).getText().toString());
	}

	@Test
	public void serverFailureShowsTheErrorRowWhoseRefreshLoadsAgainAndNoAlertsShowTheEmptyState() {
		UserManager users = signUpWithPlaces();
		String server = ModuleSettings.ALERTS_BASE_URL;
		// Port 1 on the loopback address: the load fails and the first row becomes the error row
		// with a refresh button.
		ModuleSettings.ALERTS_BASE_URL = "http://127.0.0.1:1/";
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlertsFragment()).commitNow();
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// rows lays the list out each time the condition is checked, so the first row is bound
		// when it is read.
		assertTrue(until(() -> rows(list).size() > 0 && row(list, 0).findViewById(R.id.refresh_alerts_button) != null));

		ModuleSettings.ALERTS_BASE_URL = server;
		row(list, 0).findViewById(R.id.refresh_alerts_button).performClick();
		AlertsAdapter adapter = (AlertsAdapter) list.getAdapter();
		// Back on the working server, the refresh loads the four alerts and the error row goes.
		assertTrue(until(() -> adapter.getAlerts().size() == 4 && row(list, 0).findViewById(R.id.refresh_alerts_button) == null));

		// only the cabin left: no alerts, the empty state with its help button
		users.getUser().setLocations(new MonitoredLocation[] {place("Cabin", -100, 40)});
		users.syncToServer();
		assertTrue(until(() -> adapter.getAlerts().isEmpty()));
		// With no alerts, the first row is the empty state with its help button.
		assertNotNull(row(list, 0).findViewById(R.id.alerts_help_button));

		// the tracking switch asks for the location permission first
		row(list, adapter.getItemCount() - 2).findViewById(R.id.track_location_switch).performClick();
		// The tap requests the fine location permission first, and the shadow records the request.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void aUserTheServerNoLongerKnowsIsReplacedByANewOneWithTheSamePlaces() {
		UserManager users = signUpWithPlaces();
		// The id is set locally only; the server does not know "gone".
		users.getUser().setId("gone");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlertsFragment()).commitNow();
		// Loading the hub finds that the server does not know the user; a new user with a
		// non-empty id replaces it.
		assertTrue(until(() -> !"gone".equals(users.getUser().getId()) && !users.getUser().getId().isEmpty()));
		// The new user keeps the three places of the replaced one.
		assertEquals(3, users.getUser().getLocations().length);
	}
}
