/*
 * Robolectric tests that open app pages from page URIs and check their rows, the list models
 * between sections, and where each kind of link leads. openPage asks the app's intent factory for
 * the page's intent, builds the activity through setup and drains the main looper so the rows are
 * bound before any check. row then lays the recycler out at a fixed size and searches each bound
 * child's view tree through holds. The last test also follows a web URI, a video URI and a push
 * message through to the activity that the notification opens.
 */
package com.garmerex.arc.hzd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hzd.CustomStormActivity;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.StreamedContentActivity;
import com.garmerex.arc.hzd.feed.AlertHelpActivity;
import com.garmerex.arc.lib.receiver.FcmService;
import com.garmerex.arc.view.CardFooter;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.adapter.StormListAdapter;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.activity.StormWebActivity;
import com.garmerex.storm.ui.activity.VideoPlayerActivity;
import com.garmerex.storm.ui.lib.factory.IntentFactory;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomStormFragmentTest {

	/**
	 * Fails before building anything if the factory routes the URI to any activity other than
	 * CustomStormActivity. setup runs create, start and resume. The idle drains work posted to the
	 * main thread, so callers can inspect the page as soon as this returns.
	 */
	static Activity openPage(String uri) {
		Intent intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(RuntimeEnvironment.getApplication(), Uri.parse(uri));
		assertEquals(CustomStormActivity.class.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(CustomStormActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The row showing the text, or null. */
	public static View row(Activity activity, String text) {
		// Returns the first bound row whose view tree has a TextView with exactly this text, or
		// null if none has it.
		RecyclerView list = activity.findViewById(R.id.storm_recycler);
		// RecyclerView creates and binds child views only during layout, so without this measure
		// and layout getChildCount could be zero. The 1080 by 8000 pixel size binds rows far below
		// one screen, but a row that starts beyond 8000 pixels is never searched and reads as
		// null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 8000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * Depth-first search that matches the whole text exactly and is case-sensitive. Any TextView
	 * subclass, such as a Button, can match. A ViewGroup is searched through its children.
	 */
	private static boolean holds(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	@Test
	public void listPageShowsItsRowsAndOpensEachKindOfLink() {
		Activity page = openPage("cache://pages/1040284.json");
		assertEquals("First aid", page.getTitle().toString());
		assertNotNull(row(page, "In an emergency"));
		assertNotNull(row(page, "Bleeding"));
		// The first list's footer, then a card footer closing it before the next list's header
		java.util.List<Model> models = ((StormListAdapter) ((RecyclerView) page.findViewById(R.id.storm_recycler)).getAdapter()).getModels();
		// Finds the second _ListHeader model, which starts the second list, and takes its index.
		// get throws if the page has fewer than two headers. For example, with headers at indices
		// 0 and 7, videos is 7, so index 5 must be the footer and index 6 the card footer.
		int videos = models.indexOf(models.stream().filter(m -> m.getClassName().equals("_ListHeader")).skip(1).findFirst().get());
		assertEquals("_ListFooter", models.get(videos - 2).getClassName());
		assertEquals(CardFooter.class, models.get(videos - 1).getClass());
		assertNotNull(row(page, "Take a first aid course to be ready."));

		// A phone link dials and a video link plays, with no browser toast
		row(page, "Call 911").performClick();
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
		// later call sees the next start in click order.
		assertEquals("tel:911", shadowOf(page).getNextStartedActivity().getDataString());
		row(page, "Watch: the recovery position").performClick();
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("https://www.youtube.com/watch?v=first-aid", video.getStringExtra(StormActivity.EXTRA_URI));
		// Null here shows that neither the phone click nor the video click showed any toast.
		assertNull(ShadowToast.getLatestToast());

		// An external link opens the browser after its toast
		row(page, "Get the First Aid app").performClick();
		assertEquals("https://www.example.org/apps", shadowOf(page).getNextStartedActivity().getDataString());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoPageOpensWhatsNewSharesTheAppAndOffersTheOtherApp() {
		Activity page = openPage("cache://pages/info.json");
		assertNotNull(row(page, "Information"));
		// Each of the two lists is closed by a card footer, before the next header and at the end
		int footers = 0;
		// Counts only the models that are CardFooter instances, whatever their position in the
		// list.
		for (Model model : ((StormListAdapter) ((RecyclerView) page.findViewById(R.id.storm_recycler)).getAdapter()).getModels()) {
			if (model instanceof CardFooter) footers++;
		}
		assertEquals(2, footers);

		row(page, "What's new").performClick();
		Intent whatsNew = shadowOf(page).getNextStartedActivity();
		assertEquals(CustomStormActivity.class.getName(), whatsNew.getComponent().getClassName());
		assertEquals("cache://pages/whats_new.json", whatsNew.getStringExtra(StormActivity.EXTRA_URI));

		row(page, "Alert help").performClick();
		assertEquals(AlertHelpActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// The share link goes through a chooser, after the toast
		row(page, "Share this app").performClick();
		// The started intent is a chooser, so the share intent is read from the chooser's
		// EXTRA_INTENT extra.
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I use the Emergency app for alerts about hazards near the places I care about. https://www.example.org/apps", share.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(ShadowToast.getTextOfLatestToast());

		// The other app's cell asks first, then opens that app (Robolectric resolves any component)
		row(page, "First Aid").performClick();
		// android.R.id.button1 is the dialog's positive button. The idle then runs whatever the
		// click posted before the started intent is read.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName("com.garmerex.arc.hfa", "com.garmerex.arc.hzd.BootActivity"), shadowOf(page).getNextStartedActivity().getComponent());

		// Where that app isn't installed (its start throws), the store's page for it opens instead
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garmerex.arc.hfa")), store);
		row(page, "First Aid").performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.garmerex.arc.hfa", shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void webAndVideoPagesAndStreamedContentFromAPush() {
		Context app = RuntimeEnvironment.getApplication();
		IntentFactory factory = UiSettings.getInstance().getIntentFactory();
		Activity web = Robolectric.buildActivity(StormWebActivity.class, factory.getIntentForPageUri(app, Uri.parse("https://www.example.org/kit.html"))).setup().get();
		// The web activity's WebView is the first child of the content frame, and its shadow
		// records the last URL the WebView was asked to load.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.example.org/kit.html", shadowOf(view).getLastLoadedUrl());

		// A YouTube video is handed to the app that shows YouTube
		Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, factory.getIntentForPageUri(app, Uri.parse("https://www.youtube.com/watch?v=kit"))).setup().get();
		assertEquals("https://www.youtube.com/watch?v=kit", shadowOf(player).getNextStartedActivity().getDataString());

		// A general push naming a page opens it
		Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
			.addData("type", "default").addData("message", "Get your kit ready").addData("url", "cache://pages/1040284.json").build());
		// Takes the first notification that the shadow manager recorded for the message above.
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		// contentIntent is a PendingIntent, and its shadow returns the Intent it wraps, so that
		// intent can be built into an activity directly.
		Intent streamed = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(StreamedContentActivity.class.getName(), streamed.getComponent().getClassName());
		Activity content = Robolectric.buildActivity(StreamedContentActivity.class, streamed).setup().get();
		// The streamed page loads its content after setup, so the looper is drained before its
		// title and rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("First aid", content.getTitle().toString());
		assertNotNull(row(content, "Bleeding"));
	}
}
