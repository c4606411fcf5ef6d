package com.garmerex.util.mapoverlays.overlays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmerex.arc.controller.adapter.map.MapLayersTest;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(ReplacementServerRunner.class)
public class HurricaneTrackerOverlayAdapterTest {

	/** The tracker server answers 200 with the given body for hurricanes/us. */
	private static HurricaneTrackerOverlayAdapter trackerAnswering(String body) throws Exception {
		File data = new File(Files.createTempDirectory("hurricanes").toFile(), "server-data");
		data.mkdirs();
		Files.write(new File(data, "hurricanes.json").toPath(), body.getBytes("UTF-8"));
		System.setProperty("stubs.dir", data.getParent());
		HurricaneTrackerOverlayAdapter tracker = new HurricaneTrackerOverlayAdapter("Forecast", "Past", "mph");
		tracker.setAPIUrl(com.garmerex.stubs.server.ReplacementServer.start());
		return tracker;
	}

	@After
	public void restoreData() {
		System.clearProperty("stubs.dir");
	}

	@Test
	public void noStormsIsAnEmptyLayerAndTrackerDataInAnotherShapeIsAFailure() throws Exception {
		HurricaneTrackerOverlayAdapter none = trackerAnswering("[]");
		assertTrue(MapLayersTest.fetch(none));
		assertTrue(none.isEmpty());
		GoogleMap map = new GoogleMap();
		none.populateMap(RuntimeEnvironment.getApplication(), map);
		assertTrue(map.getMarkers().isEmpty());

		HurricaneTrackerOverlayAdapter otherShape = trackerAnswering("[{\"past\": [{\"basin\": \"AL\", \"storm\": \"Alma\"}]}]");
		assertFalse(MapLayersTest.fetch(otherShape));
	}
}
