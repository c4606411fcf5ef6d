package com.garmerex.arc.hzd;

import com.garmerex.arc.controller.adapter.map.GlobalEarthquakeOverlayAdapter;
import com.garmerex.arc.controller.adapter.map.ShakeMapOverlayAdapter;
import com.garmerex.arc.hzd.location.EditRadiusActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.shelters.api.SheltersApiManager;
import com.garmerex.stubs.server.ReplacementServer;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.HurricaneTrackerOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.WeatherMapOverlayAdapter;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Starts the replacement server (stubs/) and points every server setting at it before the app is created. */
public class ReplacementServerRunner extends RobolectricTestRunner {

	public ReplacementServerRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// Runs inside the sandbox, whose classloader holds the app's own copy of these classes.
		Class<?> self = sandbox.bootstrappedClass(ReplacementServerRunner.class);
		// Settings must be set before super.beforeTest, which creates the Application; the app
		// reads these statics as it starts.
		self.getMethod("pointSettingsAtServer").invoke(null);
		super.beforeTest(sandbox, method, bootstrappedMethod);
		// The overlay adapters exist only once the app has started, so this step must come after
		// super.beforeTest.
		self.getMethod("pointOverlaysAtServer").invoke(null);
	}

	/**
	 * Public and static because beforeTest calls it by name, through reflection, on the sandbox's
	 * copy; a rename breaks the runner.
	 */
	public static void pointSettingsAtServer() throws Exception {
		// A new bus for each test: screens of earlier tests, never destroyed, would still get its events
		Field bus = BusHelper.class.getDeclaredField("instance");
		bus.setAccessible(true);
		bus.set(null, null);
		// A new AppConfiguration too: each test's Application initialises it again, adding its map layers once more
		Field configuration = AppConfiguration.class.getDeclaredField("instance");
		configuration.setAccessible(true);
		configuration.set(null, new AppConfiguration());
		// The base must end with "/", since the paths below are appended to it directly.
		String base = ReplacementServer.start();
		MainApplication.ALERTS_BASE_URL = base;
		EditRadiusActivity.FIPS_BASE_URL = base;
		SheltersApiManager.SHELTERS_URL = base;
		GlobalEarthquakeOverlayAdapter.API_URL = base;
		ShakeMapOverlayAdapter.SHAKEMAP_URL = base + "shakemaps/%s.tar.gz";
		FlickrServiceHelper.setBaseUrl(base + "services/rest/");
		AppConfiguration.CONTENT_BASE_URL = base;
	}

	/** The map layers that take their URL per instance, built when the app starts. */
	public static void pointOverlaysAtServer() throws IOException {
		String base = ReplacementServer.start();
		// Only the mutually exclusive overlays are visited; any other adapter keeps the URL it was
		// built with.
		for (MapOverlayAdapter overlay : AppConfiguration.getInstance().getMapOverlayManager().getMutuallyExclusiveOverlays()) {
			if (overlay instanceof HurricaneTrackerOverlayAdapter) {
				((HurricaneTrackerOverlayAdapter) overlay).setAPIUrl(base);
			} else if (overlay instanceof WeatherMapOverlayAdapter) {
				((WeatherMapOverlayAdapter) overlay).setAPIUrl(base);
			}
		}
	}
}
