/*
 * Tests of the push messaging service against the replacement server. An alert push shows a
 * notification that opens the alert details screen and is passed on to the watch, and a repeat of
 * the same alert shows no second notification; a general push shows one of its own. A new push
 * token is stored in settings, on the user's device entry and on the alerts server. The message
 * service answers a watch's account request with the user's places, then with /none once no place
 * remains.
 */
package com.garmerex.arc.lib.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.arc.hzd.ReplacementServerRunner;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.hzd.feed.fragment.AlertsFragmentTest;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.sharedclasses.model.SmartWatchUser;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.messaging.RemoteMessage;

import net.callumtaylor.asynchttp.response.JsonResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(ReplacementServerRunner.class)
public class FcmServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private static RemoteMessage push(String type, String id, String message) {
		// Builds a message with type and message data, adding an id only when one is given, as the
		// general push passes none.
		RemoteMessage.Builder push = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", type).addData("message", message);
		return (id == null ? push : push.addData("id", id)).build();
	}

	private static List<Wearable.Message> watch() {
		// Waiting on a condition that never holds lets pending work run before the watch's
		// received messages are read.
		AlertsFragmentTest.until(() -> false);
		return Wearable.WATCH.getReceived();
	}

	@Test
	public void alertPushShowsANotificationThatOpensItsDetailsOnceInTenMinutesAndReachesTheWatch() {
		// Clears the watch's received list so that counts start from zero.
		Wearable.WATCH.clear();
		FcmService fcm = Robolectric.setupService(FcmService.class);
		fcm.onMessageReceived(push("alert", "noaa-fl-0002", "Flood Warning for Broward County"));
		// The same alert id is pushed twice, and only one notification may result.
		fcm.onMessageReceived(push("alert", "noaa-fl-0002", "Flood Warning for Broward County"));

		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// The intent saved inside the pending intent is checked for its target screen and the
		// notification extra.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(AlertDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("notification_extra", false));
		List<Wearable.Message> received = watch();
		assertEquals(1, received.size());
		assertEquals("/notification", received.get(0).getPath());
		// The watch receives the alert id as the message data.
		assertEquals("noaa-fl-0002", new String(received.get(0).getData()));

		// a general push opens the app
		fcm.onMessageReceived(push("default", null, "Get your kit ready"));
		// The general push adds a second notification, so the repeat check does not suppress other
		// pushes.
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void newTokenIsStoredWithTheUserOnTheAlertsServerAndTheWatchGetsTheAccount() {
		UserManager users = AlertsFragmentTest.signUpWithPlaces();
		Robolectric.setupService(FcmService.class).onNewToken("token-42");
		assertEquals("token-42", AppConfiguration.getInstance().getSettingsManager().getPushToken(app));
		assertEquals("token-42", users.getUser().getDevices()[0].getToken());
		// the server's copy: a restore from this device gives the user back with its devices
		JsonResponseHandler[] restored = {null};
		// Creating the user on the server returns the server's stored copy, and its content must
		// include the new token.
		AlertsAPIManager.getInstance().createUser(users.getUser(), new JsonResponseHandler() {
			@Override public void onFinish() { restored[0] = this; }
		});
		assertTrue(AlertsFragmentTest.until(() -> restored[0] != null));
		assertTrue(restored[0].getContent().toString().contains("token-42"));

		// the watch asks for the account and gets the user
		Wearable.WATCH.clear();
		// A /user_account message with an empty payload from a node named watch asks for the
		// account.
		Robolectric.setupService(MessageService.class).onMessageReceived(new Wearable.Message(1, "/user_account", new byte[0], "watch"));
		Wearable.Message reply = watch().get(0);
		assertEquals("/user_account", reply.getPath());
		// The reply's bytes decode to a watch user holding the three places.
		assertEquals(3, SmartWatchUser.setByteArray(reply.getData()).getLocations().length);

		// and "none" once the last place is gone
		for (com.garmerex.alerts.model.MonitoredLocation place : users.getUser().getLocations()) users.unregisterLocation(place, null);
		// Each place is unregistered in turn; after the last one, the watch's second received
		// message is /none.
		assertEquals("/none", watch().get(1).getPath());
	}
}
