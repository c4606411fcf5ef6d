/*
 * Tests of the points-of-interest manager against the replacement server. A successful update
 * caches its data in poi.bin, and the next start reads that cache without the server. A failed
 * update or an unreadable cache leaves the data already held. restart clears the manager singleton
 * and runs the application's onCreate again, acting as the app's next start.
 */
package com.garmerex.arc.shelters.manager;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.shelters.ShelterListActivity;
import com.garmerex.arc.hzd.shelters.ShelterListActivityTest;
import com.garmerex.arc.shelters.api.SheltersApiManager;
import com.garmerex.arc.shelters.model.PointOfInterest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(ReplacementServerRunner.class)
public class PointsOfInterestManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The app's next start: a new process holds no manager yet, then the application starts again. */
	public static void restart() throws Exception {
		// Reflection sets the static AtomicReference to null, so getInstance builds a new manager
		// after onCreate.
		Field instance = PointsOfInterestManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((AtomicReference<?>) instance.get(null)).set(null);
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Runs an update; true when it succeeded. */
	private boolean update() {
		// Stays null until a listener callback runs, so the wait can tell "no answer yet" apart
		// from success or failure.
		Boolean[] result = {null};
		PointsOfInterestManager.getInstance().update(app, new PointsOfInterestManager.OnUpdateListener() {
			@Override public void onUpdate() { result[0] = true; }
			@Override public void onUpdateFailed() { result[0] = false; }
		});
		assertTrue(until(() -> result[0] != null));
		return result[0];
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (PointOfInterest poi : PointsOfInterestManager.getInstance().getShelterPointsOfInterest()) names.add(poi.getName());
		return names;
	}

	@Test
	public void fetchedDataIsCachedAndTheNextStartShowsItWithoutTheServer() throws Exception {
		restart();
		assertTrue(update());
		assertEquals("[ERV 4521, Red Cross Chapter Office, Miami Senior High School, Fort Lauderdale Community Center, Pasadena Convention Center]", names().toString());
		// A successful update writes the cache file as well as filling the manager.
		assertTrue(new File(app.getFilesDir(), "poi.bin").exists());

		// With the shelters URL pointing at a local address where requests fail, anything shown
		// after restart can only come from the cache.
		SheltersApiManager.SHELTERS_URL = "http://127.0.0.1:1/";
		PointsOfInterestManager before = PointsOfInterestManager.getInstance();
		restart();
		assertNotSame(before, PointsOfInterestManager.getInstance());
		assertEquals(5, names().size());
		// ERV positions are read back from the cache with their timestamp set, not zero.
		assertTrue(PointsOfInterestManager.getInstance().getErvs().get(0).getPosition().getTimestamp() > 0);

		// The list's refresh fails, and it shows the cached shelters
		ShelterListActivity screen = Robolectric.buildActivity(ShelterListActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		// The list's refresh against the failing server must finish before its rows are counted.
		assertTrue(until(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing()));
		assertEquals(9, ShelterListActivityTest.rows(list).size());
	}

	@Test
	public void aServerErrorOrACorruptCacheLeavesTheHeldData() throws Exception {
		// Three bytes that do not form a cache: the start must hold no data instead of failing,
		// and a later update still works.
		Files.write(new File(app.getFilesDir(), "poi.bin").toPath(), new byte[] {1, 2, 3});
		restart();
		assertTrue(names().isEmpty());
		assertTrue(update());

		// An error status fails the update; what is held and cached stays
		SheltersApiManager.SHELTERS_URL += "missing/";
		// The added path gives an error status, so the update reports failure and the five held
		// names stay.
		assertEquals(false, update());
		assertEquals(5, names().size());
		// The cache written by the earlier successful update is still read after the failed one.
		restart();
		assertEquals(5, names().size());
	}
}
