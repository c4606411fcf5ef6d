/*
 * Walks the app's start under Robolectric from the launcher intent. It builds each activity,
 * idles, saves a 1080x1920 PNG and a text dump of the visible views, then follows the next
 * activity started in this package, for at most five screens. With start.user=known, a boot first
 * creates the user, the test waits until the user has an id, and skipping the critical alert
 * notice ends sign-up. The intents those steps queued are then cleared. The output goes to a
 * "start" folder in the system temp directory.
 */
package com.garmerex.arc.hzd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;
import com.garmerex.arc.hzd.signup.CriticalAlertNoticeActivity;
import com.garmerex.arc.lib.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The app's start (README): the launcher intent under Robolectric against the replacement server,
 * following the activities that start; a PNG and a text dump of each screen go to target/start/.
 * -Dstart.user=known first makes a known user through the app: created on the alerts server, sign-up ended.
 */
@RunWith(ReplacementServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created at the start of the test; each screen adds a PNG and a text file named after its
	 * step.
	 */
	private final File out = new File(System.getProperty("java.io.tmpdir"), "start");

	@Test
	public void start() throws Exception {
		out.mkdirs();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if ("known".equals(System.getProperty("start.user"))) {
			// A first start creates the user on the alerts server; sign-up's last step ends sign-up.
			Robolectric.buildActivity(BootActivity.class, next).setup();
			// Stops as soon as the user has an id. The cap of 1000 idles bounds the wait at
			// roughly 10 seconds of real time.
			for (int i = 0; i < 1000 && AppConfiguration.getInstance().getUserManager().getUser().getId() == null; i++) idle();
			Robolectric.buildActivity(CriticalAlertNoticeActivity.class).setup().get().findViewById(R.id.skip_button).performClick();
			// Without this, the intents queued by these set-up steps would be followed as the
			// first start screens.
			shadowOf(app).clearNextStartedActivities();
		}
		// The walk ends when no in-package activity was started, or after five screens.
		for (int n = 1; next != null && n <= 5; n++) {
			// The class is loaded from the intent's component name; asSubclass throws if it is not
			// an Activity.
			Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// 300 idles give about 3 seconds of both real and looper time for background work and
			// posted tasks to settle.
			for (int i = 0; i < 300; i++) idle();
			// The step number comes first, so names sort in start order, such as "1-BootActivity".
			String name = n + "-" + activity.getClass().getSimpleName();
			// A finishing activity, such as one that only forwards to the next, is not saved.
			if (!activity.isFinishing()) {
				save(activity, name);
			}
			// Intents for other apps or the system (such as a permission request) are listed, not followed.
			while ((next = shadowOf(app).getNextStartedActivity()) != null && (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName()))) {
				// This loop skips foreign intents and stops at the first intent for this package,
				// or when the queue is empty.
				System.out.println("start: " + name + " sends " + next);
			}
		}
	}

	private static void idle() throws InterruptedException {
		// The real sleep lets background threads progress, and idleFor runs main-looper tasks due
		// within the same 10 ms.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size is fixed and exact: 360x640 dp at xxhdpi's factor of 3 gives 1080x1920 pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		try (PrintWriter text = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
			text.println("screen: " + activity.getClass().getName());
			// getSupportActionBar is null when the activity set no action bar.
			if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
				text.println("toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
			}
			dump(root, text);
		}
		System.out.println("start: " + name + " -> " + out);
	}

	private static void dump(View view, PrintWriter text) {
		// This check comes before the visibility test, because the closed drawer is not shown and
		// its items would otherwise be skipped.
		if (view instanceof NavigationView) { // the closed drawer's items
			Menu menu = ((NavigationView) view).getMenu();
			for (int i = 0; i < menu.size(); i++) {
				text.println("drawer: " + menu.getItem(i).getTitle());
			}
			return;
		}
		// A hidden or off-screen view is skipped together with its whole subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// The tabs are listed from the navigation's items, with the current one marked, and the
		// return keeps its child views out of the dump.
		if (view instanceof AHBottomNavigation) {
			AHBottomNavigation tabs = (AHBottomNavigation) view;
			for (int i = 0; i < tabs.getItemsCount(); i++) {
				text.println("tab: " + tabs.getItem(i).getTitle(view.getContext()) + (i == tabs.getCurrentItem() ? " (selected)" : ""));
			}
			return;
		}
		// Empty text views are left out. Button extends TextView, so buttons are caught here and
		// labelled apart.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.println((view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
