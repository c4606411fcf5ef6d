package com.garmerex.arc.hzd.feed.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.Timestamp;
import com.garmerex.alerts.model.alert.DefaultAlert;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.adapter.AlertsAdapter;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.CacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertsFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppConfiguration.getInstance().initialise(app);
	}

	private static Alert alert(String id, String placeId) {
		DefaultAlert alert = new DefaultAlert();
		alert.setId(id);
		alert.setEvent(1);
		alert.setCategory(100);
		MonitoredLocation place = new MonitoredLocation();
		place.setIdentifier(placeId);
		alert.setLocation(place);
		Timestamp timestamps = new Timestamp();
		timestamps.setEffective(System.currentTimeMillis());
		alert.setTimestamps(timestamps);
		return alert;
	}

	@Test
	public void hubShowsCachedAlertsAndDropsOneDeletedByLongPress() {
		CacheHelper.updateActiveAlertsCache(app, Arrays.asList(alert("a", "home"), alert("b", "work")));
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlertsFragment()).commitNow();
		ShadowLooper.idleMainLooper();

		RecyclerView list = activity.findViewById(R.id.recycler_view);
		AlertsAdapter adapter = (AlertsAdapter) list.getAdapter();
		// two alert rows, the toolbar, the places heading, the tracking switch and the Flickr notice
		assertEquals(2, adapter.getAlerts().size());
		assertEquals(6, adapter.getItemCount());

		list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		MenuItem delete = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete);
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(delete);
		ShadowLooper.idleMainLooper();

		assertEquals(1, adapter.getAlerts().size());
		assertEquals(5, adapter.getItemCount());
	}
}
