/*
 * Robolectric tests of the shelter list screen. openList goes from MainActivity through the map
 * tab's menu to the list. The rows, row and texts helpers lay out the list and read its header and
 * row titles in order. The tests show the server's shelters grouped under state headers, and a row
 * opening its details. They also show the empty view and its help page when the server can't be
 * reached, with refresh loading the list once the address is restored. A last test lists two
 * shelters with the same name and state. The static SHELTERS_URL and the shelters in the
 * PointsOfInterestManager instance are shared, so each test sets them before it builds the screen.
 */
package com.garmerex.arc.hzd.shelters;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garmerex.arc.hzd.MainActivity;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.shelters.api.SheltersApiManager;
import com.garmerex.arc.shelters.manager.PointsOfInterestManager;
import com.garmerex.arc.shelters.manager.PointsOfInterestManagerTest;
import com.garmerex.arc.shelters.model.Address;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.arc.shelters.model.Shelter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(ReplacementServerRunner.class)
public class ShelterListActivityTest {

	/** From the app's start: the map tab's "Shelter list" menu item opens the list. */
	public static ShelterListActivity openList() {
		Application app = RuntimeEnvironment.getApplication();
		// Location and notification permissions are granted before MainActivity is built.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
		// Anything MainActivity started while it was being set up is cleared, so the intent read
		// at 648 is the one the menu click started.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(main).clickMenuItem(R.id.action_shelter_list);
		// The started intent is read from the application's shadow rather than the activity's.
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(ShelterListActivity.class.getName(), list.getComponent().getClassName());
		// The list is built from the captured intent, the same way the menu would start it.
		return Robolectric.buildActivity(ShelterListActivity.class, list).setup().get();
	}

	/** The list's header and row texts, in order. */
	public static List<String> rows(RecyclerView list) {
		List<String> rows = new ArrayList<>();
		for (TextView text : texts(list)) rows.add(text.getText().toString());
		return rows;
	}

	/** The row that shows the text. */
	public static View row(RecyclerView list, String text) {
		// The title TextView is three levels below its row view, so the row is found by walking up
		// three parents. The method returns null when no visible text matches.
		for (TextView view : texts(list)) if (view.getText().toString().equals(text)) return (View) view.getParent().getParent().getParent();
		return null;
	}

	private static List<TextView> texts(RecyclerView list) {
		// An unmeasured RecyclerView has no children. A 1080 × 20000 layout gives a row view to
		// every item, so the walk below sees them all.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		List<TextView> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// State headers are bare TextViews and are read directly. Other rows give their title
			// view, and a row with no title adds nothing.
			TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.title);
			if (text != null) texts.add(text);
		}
		return texts;
	}

	@Test
	public void theMapTabOpensTheListGroupedByStateAndARowOpensItsDetails() {
		ShelterListActivity screen = openList();
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		assertTrue(until(() -> rows(list).size() > 1));
		// State headers come before their shelters, with Other last for ERV 4521.
		assertEquals("[Can't find a shelter?, California, Pasadena Convention Center, Florida, Fort Lauderdale Community Center, "
			+ "Miami Senior High School, Red Cross Chapter Office, Other, ERV 4521]", rows(list).toString());
		assertEquals("Shelters", screen.getSupportActionBar().getTitle());

		row(list, "Miami Senior High School").performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(SheltersDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Miami Senior High School", ((PointOfInterest) details.getSerializableExtra("shelter")).getName());
	}

	@Test
	public void withoutTheServerTheEmptyViewOffersHelpAndRefreshLoadsTheList() throws Exception {
		// The server address is kept so it can be put back before the refresh at 709.
		String server = SheltersApiManager.SHELTERS_URL;
		SheltersApiManager.SHELTERS_URL = "http://127.0.0.1:1/";
		// The points-of-interest state is reset so shelters from an earlier test don't fill the
		// list.
		PointsOfInterestManagerTest.restart();
		ShelterListActivity screen = openList();
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		View empty = screen.findViewById(R.id.no_shelters);
		// The screen is read only after the swipe layout stops refreshing, which means the failed
		// load has ended.
		assertTrue(until(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing()));
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		screen.findViewById(R.id.no_shelters_help).performClick();
		Intent help = shadowOf(screen).getNextStartedActivity();
		// The help page is named by the stormui.uri extra.
		assertEquals("cache://pages/no_shelters.json", help.getStringExtra("stormui.uri"));

		SheltersApiManager.SHELTERS_URL = server;
		shadowOf(screen).clickMenuItem(R.id.action_refresh);
		assertTrue(until(() -> empty.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, list.getVisibility());
		// Nine rows: the "Can't find a shelter?" row, three state headers and five shelters, as
		// listed at 683.
		assertEquals(9, rows(list).size());
	}

	@Test
	public void twoSheltersOfOneNameInAStateAreBothListed() {
		// The static address is set to one where no server answers.
		SheltersApiManager.SHELTERS_URL = "http://127.0.0.1:1/";
		List<Shelter> shelters = new ArrayList<>();
		// The two shelters have ids 1 and 2 and share the same name and state, FL.
		for (long id = 1; id <= 2; id++) {
			Shelter shelter = new Shelter();
			shelter.setId(id);
			shelter.setName("Lincoln Elementary School");
			shelter.setAddress(new Address());
			shelter.getAddress().setState("FL");
			shelters.add(shelter);
		}
		// The shelters are put straight into the manager's instance, so the list has these two to
		// show.
		PointsOfInterestManager.getInstance().setShelters(shelters);
		// This list is built with no intent, not through openList.
		ShelterListActivity screen = Robolectric.buildActivity(ShelterListActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		assertTrue(until(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing()));
		// Both shelters appear, one row each.
		assertEquals(2, Collections.frequency(rows(list), "Lincoln Elementary School"));
	}
}
