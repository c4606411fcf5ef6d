/*
 * Robolectric test of a round trip: a user with one circular monitored place is written to the
 * app's files directory by FileManager, and SerialiseHelper must read it back as an equal user
 * with the circle's radius intact. File content that is not a user must deserialise to null rather
 * than throw.
 */
package com.garmerex.arc.lib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.Circle;
import com.garmerex.storm.util.lib.manager.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialiseHelperTest {

	@Test
	public void userFileWrittenByFileManagerReadsBack() {
		Context context = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setId("user-1");
		MonitoredLocation home = new MonitoredLocation();
		home.setName("Home");
		home.setRegion(new Circle(-77.03, 38.9, 16093.44));
		MonitoredLocationHelper.addMonitoredLocation(user, home);

		String path = context.getFilesDir().getAbsolutePath() + "/user";
		FileManager.getInstance().writeFile(path, user);
		User read = SerialiseHelper.deserialize(FileManager.getInstance().readFile(path), User.class);

		assertEquals(user, read);
		// A delta of 0 means the radius must come back exactly, not just close.
		assertEquals(16093.44, ((Circle) read.getLocations()[0].getRegion()).getRadius(), 0);

		FileManager.getInstance().writeFile(path, "damaged");
		assertNull(SerialiseHelper.deserialize(FileManager.getInstance().readFile(path), User.class));
	}
}
