/*
 * Robolectric test of the toolkit screen's rows. With no flash camera, the flashlight row shows a
 * dialog. Once a camera with a flash exists, the flashlight, strobe and alarm rows each tick their
 * toggle and post an ongoing notification under their toolkit entry's id, and sending that
 * notification's tap intent turns the row off again. The link rows then open a web page and the
 * two other toolkit screens.
 */
package com.garmerex.arc.hzd.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.CompoundButton;

import com.garmerex.arc.hzd.R;
import com.garmerex.util.disastertoolkit.Toolkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ToolkitActivityTest {

	@Test
	public void lightsAndAlarmRunWithAnOngoingNotificationWhoseTapStopsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		CameraManager cameras = app.getSystemService(CameraManager.class);
		ToolkitActivity activity = Robolectric.buildActivity(ToolkitActivity.class).setup().get();

		// No camera with a flash: the flashlight row says so
		activity.findViewById(R.id.flashlight_container).performClick();
		// No camera has been added yet, so the flashlight row answers with an alert dialog titled
		// Flashlight.
		assertEquals("Flashlight", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", flash);
		// Every media source gets empty media info, so the alarm's player can prepare under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

		// The three arrays are parallel: index i gives a row, its toggle, and the toolkit entry
		// whose notification id is checked.
		int[] rows = {R.id.flashlight_container, R.id.strobe_container, R.id.alarm_container};
		int[] toggles = {R.id.flashlight, R.id.strobe, R.id.alarm};
		Toolkit[] kits = {Toolkit.FLASH_LIGHT, Toolkit.STROBE, Toolkit.ALARM};
		for (int i = 0; i < rows.length; i++) {
			CompoundButton toggle = activity.findViewById(toggles[i]);
			activity.findViewById(rows[i]).performClick();
			assertTrue(toggle.isChecked());
			// the strobe's own thread turns the torch on and off
			assertTrue(kits[i] == Toolkit.STROBE || (i == 0) == shadowOf(cameras).getTorchMode("0"));
			Notification running = shadowOf(notifications).getNotification(kits[i].getNotificationId());
			assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);

			// Tapping the notification stops it
			running.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(kits[i].name(), toggle.isChecked());
			assertNull(shadowOf(notifications).getNotification(kits[i].getNotificationId()));
			assertFalse(i == 0 && shadowOf(cameras).getTorchMode("0"));
		}

		// The link rows open their pages in the browser
		activity.findViewById(R.id.wunderground_container).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		// The link row's view intent carries the page address as its data.
		assertEquals("http://i.wund.com/wxradio/index.html", link.getDataString());
		activity.findViewById(R.id.imsafe_container).performClick();
		assertEquals(ImSafeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.make_plan_container).performClick();
		assertEquals(MakePlanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
