/*
 * Runs the alerts API manager end to end against the local replacement server. It creates a user
 * with one device, registers a circle around Miami as that user's only place, and pages through
 * the user's alerts one at a time. For each page it checks the Content-Range header, the place
 * each alert is tied to, and the ids collected. Every asynchronous call is made blocking by await.
 * Each test points ModuleSettings at a freshly started server, and teardown restores PAGE_COUNT,
 * because the test changes that shared static.
 */
package com.garmerex.alerts.manager;

import static com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.model.Device;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.geojson.Circle;
import com.garmerex.stubs.server.ReplacementServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.response.JsonResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AlertsAPIManager against the replacement alerts server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertsAPIManagerTest {

	/**
	 * The manager is a singleton, so static settings changed here can leak into other tests unless
	 * they are restored.
	 */
	private final AlertsAPIManager api = AlertsAPIManager.getInstance();

	@Before
	public void startServer() throws Exception {
		// start hands back the server's base URL, which is assigned before any request is made.
		ModuleSettings.ALERTS_BASE_URL = ReplacementServer.start();
		ModuleSettings.ALERTS_VERSION = "v1.1";
	}

	@After
	public void stopServer() {
		ReplacementServer.stop();
		// The paging test lowers this static to 1, so it is reset to 20 even when an assertion
		// fails mid-test.
		AlertsAPIManager.PAGE_COUNT = 20;
	}

	@Test
	public void userGetsOnlyTheAlertsMeetingItsPlacesPageByPage() throws Exception {
		User user = new User();
		Device device = new Device();
		device.setIdentifier("device-1");
		user.setDevices(new Device[]{device});
		JsonResponseHandler created = await(h -> api.createUser(user, h));
		assertEquals(201, created.getConnectionInfo().responseCode);
		// The server assigns the user id, and every later call identifies the user by it.
		user.setId(created.getContent().getAsJsonObject().get("id").getAsString());

		// 50 km around downtown Miami: meets the Miami-Dade and Broward alerts, not those farther off
		MonitoredLocation miami = new MonitoredLocation();
		// Longitude comes before latitude, as in GeoJSON coordinate order, and the radius of 50000
		// is the 50 km of the comment above.
		miami.setRegion(new Circle(-80.19, 25.77, 50000));
		user.setLocations(new MonitoredLocation[]{miami});
		assertEquals(200, await(h -> api.updateUserLocations(user, h)).getConnectionInfo().responseCode);

		// With one alert per page, the two matching alerts take exactly two pages.
		AlertsAPIManager.PAGE_COUNT = 1;
		long now = System.currentTimeMillis();
		Set<String> ids = new HashSet<>();
		for (int page = 1; page <= 2; page++) {
			// The loop variable changes on each pass, so it is copied into an effectively final
			// local before the lambda captures it.
			int p = page;
			JsonResponseHandler response = await(h -> api.getUserAlerts(user, now, p, h));
			// The range is zero-based, inclusive and followed by the total: page 1 gives "0-0/2"
			// and page 2 gives "1-1/2".
			assertEquals((page - 1) + "-" + (page - 1) + "/2", response.getConnectionInfo().responseHeaders.get("Content-Range"));
			List<Alert> alerts = AlertBuilder.buildListAlerts(response.getContent());
			assertEquals(1, alerts.size());
			assertEquals(miami.getIdentifier(), alerts.get(0).getLocation().getIdentifier());
			ids.add(alerts.get(0).getId());
		}
		// Two distinct ids show that the pages did not repeat an alert, and comparing sets ignores
		// the order of the pages.
		assertEquals(Set.of("noaa-hu-0001", "noaa-fl-0002"), ids);
		// A page past the end comes back as an empty array rather than as an error status.
		assertTrue(await(h -> api.getUserAlerts(user, now, 3, h)).getContent().getAsJsonArray().isEmpty());

		// A device the server doesn't hold for this user is refused
		User stranger = new User();
		// The id is valid but the only device is unknown, so the refusal can come only from the
		// device check.
		stranger.setId(user.getId());
		Device other = new Device();
		other.setIdentifier("device-2");
		stranger.setDevices(new Device[]{other});
		JsonResponseHandler refused = await(h -> api.getUserAlerts(stranger, now, 1, h));
		assertEquals(401, refused.getConnectionInfo().responseCode);
	}

	/**
	 * Hands the request a handler whose onFinish sets a one-element array flag, which the lambda
	 * can change, then polls until that flag is set. The non-null check confirms that a client was
	 * returned for the request.
	 */
	private static JsonResponseHandler await(Function<JsonResponseHandler, AsyncHttpClient> request) {
		boolean[] done = {false};
		JsonResponseHandler handler = new JsonResponseHandler() {
			@Override
			public void onFinish() {
				done[0] = true;
			}
		};
		assertNotNull(request.apply(handler));
		assertTrue("no response", until(() -> done[0]));
		return handler;
	}
}
