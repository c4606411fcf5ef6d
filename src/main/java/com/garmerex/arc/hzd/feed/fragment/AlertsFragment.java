/*
 * Drives the hub list. When the view is created, AlertsAdapter is filled with the cached active
 * alerts and the user's stored places. The alerts API is then asked for the active alerts, with
 * this fragment registered under the alerts response key so handleResponse or handleError gets the
 * outcome. A success rewrites the cache and replaces the adapter's alerts, while an error only
 * sets the adapter's error flag. Bus events for a pushed alert, a deleted alert, a changed place
 * or enabled tracking refresh the adapter or fetch again. The tracking switch passes through the
 * permission checks before UserManager is asked to register the current location.
 */
package com.garmerex.arc.hzd.feed.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.adapter.AlertsAdapter;
import com.garmerex.arc.controller.handler.AlertsResponseHandler;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.hzd.feed.AlertGroupActivity;
import com.garmerex.arc.hzd.feed.AllAlertsActivity;
import com.garmerex.arc.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.arc.hzd.toolkit.ImSafeActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.event.AlertDeletedEvent;
import com.garmerex.arc.lib.event.CurrentLocationTrackingEnabledEvent;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.CacheHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.model.AlertGroup;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.sharedclasses.error.ResponseError;
import com.garmerex.sharedclasses.handler.Response;
import com.garmerex.sharedclasses.manager.ResponseManager;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The hub tab: the user's active alerts and alert groups, then their places, the tracking switch
 * and the Flickr notice ({@link AlertsAdapter}). Shows the cached alerts at once, then the server's.
 */
public class AlertsFragment extends Fragment implements AlertsAdapter.Listener, Response<List<Alert>>
{
	/**
	 * One request code is shared by both permission requests, so onRequestPermissionsResult treats
	 * either answer the same way.
	 */
	private static final int REQUEST_TRACKING_PERMISSION = 3;

	/**
	 * Both are taken once from the app configuration when the fragment is constructed, and are
	 * used from callbacks for the rest of its life.
	 */
	private final UserManager userManager = AppConfiguration.getInstance().getUserManager();
	private final AlertsAPIManager alertsApi = AppConfiguration.getInstance().getAlertsAPI();
	/**
	 * Built anew in each onCreateView. It is null before the first view exists, which
	 * handleResponse and handleError check for.
	 */
	private AlertsAdapter adapter;
	private RecyclerView list;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.alerts_view, container, false);

		adapter = new AlertsAdapter(userManager);
		adapter.setListener(this);
		// The cached alerts appear at once, before the network request started in onViewCreated
		// returns.
		adapter.setAlerts(requireContext(), CacheHelper.loadActiveAlertsCache(requireContext()));
		adapter.refreshLocationsFromUserStore();
		adapter.commitUpdates();

		list = view.findViewById(R.id.recycler_view);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(adapter);
		return view;
	}

	@Override public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Registered per view and unregistered in onDestroyView, so bus events arrive only while
		// the adapter and list belong to a live view.
		BusHelper.getInstance().register(this);
		loadAlerts();
	}

	@Override public void onDestroyView()
	{
		BusHelper.getInstance().unregister(this);
		super.onDestroyView();
	}

	private void loadAlerts()
	{
		User user = userManager.getUser();
		// A null user, null id, null devices array or empty devices array each stop the request
		// here, and the feed keeps whatever it already shows.
		if (user == null || user.getId() == null || user.getDevices() == null || user.getDevices().length == 0)
		{
			return;
		}

		AlertsResponseHandler handler = new AlertsResponseHandler(requireContext(), user);
		// The handler is registered with ResponseManager under the alerts key, with this fragment
		// as the receiver, before the request goes out.
		ResponseManager.getInstance().addResponse(Constants.ALERTS_RESPONSE_KEY, handler, this);
		alertsApi.getUserActiveAlerts(user, System.currentTimeMillis(), 1, handler);
	}

	@Override public void handleResponse(List<Alert> alerts, boolean moreAvailable)
	{
		// The response can arrive after the fragment has left its activity or before any view was
		// made. In that case it is dropped, and the cache is not updated either.
		if (getActivity() == null || adapter == null)
		{
			return;
		}

		// The cache is rewritten before the adapter, so the next onCreateView starts from these
		// alerts.
		CacheHelper.updateActiveAlertsCache(getActivity(), alerts);
		// Rows inserted above the first one on screen land above the top: a list at its top stays there.
		boolean atTop = !list.canScrollVertically(-1);
		// A successful load clears any error flag that an earlier handleError set.
		adapter.setHasAlertsApiError(false);
		adapter.setAlerts(getActivity(), alerts);
		adapter.commitUpdates();
		if (atTop)
		{
			list.scrollToPosition(0);
		}
	}

	@Override public void handleError(ResponseError error)
	{
		if (getActivity() == null || adapter == null)
		{
			return;
		}

		// Only the flag changes. The alerts already shown, whether cached or from an earlier load,
		// stay in place.
		adapter.setHasAlertsApiError(true);
		adapter.commitUpdates();
	}

	/** A push for an alert has arrived: fetch the feed again. */
	@Subscribe public void onNotificationAlert(NotificationAlert alert)
	{
		loadAlerts();
	}

	@Subscribe public void onAlertDeleted(AlertDeletedEvent event)
	{
		// The adapter rereads its alerts using the context, and nothing is fetched from the
		// server.
		adapter.refreshAlerts(requireContext());
		adapter.commitUpdates();
	}

	@Subscribe public void onMonitoredLocationChanged(MonitoredLocationChangedEvent event)
	{
		// Places are reread from the user store on every change, whatever its sync status.
		adapter.refreshLocationsFromUserStore();
		adapter.commitUpdates();

		// A place the server now knows may bring alerts of its own.
		if (event.getSyncStatus() == MonitoredLocationChangedEvent.SyncStatus.SAVED_REMOTELY)
		{
			loadAlerts();
		}
	}

	@Subscribe public void onTrackingEnabled(CurrentLocationTrackingEnabledEvent event)
	{
		adapter.refreshLocationsFromUserStore();
		adapter.commitUpdates();
		// After the places are refreshed, the switch row is also brought in line with the tracking
		// state.
		adapter.updateCurrentLocationToggle();
	}

	@Override public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_alerts, menu);
		// Menu titles are localised right after inflation.
		LocalisationHelper.localise(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		if (item.getItemId() == R.id.action_all_alerts)
		{
			startActivity(new Intent(getActivity(), AllAlertsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onLocationClicked(View v, MonitoredLocation model)
	{
		startActivity(new Intent(getActivity(), MonitoredLocationDetailsActivity.class).putExtra(Constants.EXTRA_LOCATION, model));
	}

	@Override public void onAlertClicked(View v, Alert alert)
	{
		startActivity(new Intent(getActivity(), AlertDetailsActivity.class).putExtra(Constants.EXTRA_ALERT, alert));
	}

	@Override public void onAlertGroupClicked(AlertGroup alertGroup)
	{
		startActivity(new Intent(getActivity(), AlertGroupActivity.class).putExtra(Constants.EXTRA_KEY_ALERT_GROUP, alertGroup));
	}

	@Override public void onImSafeClicked()
	{
		startActivity(new Intent(getActivity(), ImSafeActivity.class));
	}

	@Override public void onAlertHelpClicked()
	{
		AlertUtils.launchAlertHelp(getActivity());
	}

	@Override public void onRefreshAlertsClicked()
	{
		loadAlerts();
	}

	/**
	 * On: track the device's place once location, and then the permission tracking needs, are held
	 * (each asked for first). Off: drop the tracked place.
	 */
	@Override public void onTrackingRequested(boolean enabled)
	{
		if (enabled)
		{
			// The second check runs only once the first returns true. A granted request comes back
			// into this method through onRequestPermissionsResult, so fine location is settled
			// before the tracking permission is checked.
			if (PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_TRACKING_PERMISSION, null)
					&& PermissionHelper.doPermissionCheck(this, UserManager.getTrackingPermissionToCheck(), REQUEST_TRACKING_PERMISSION, null))
			{
				startTracking();
			}
		}
		else
		{
			// Turning tracking off finds the user's tracked place and unregisters it with no
			// handler. If there is no tracked place, nothing happens.
			MonitoredLocation tracked = MonitoredLocationHelper.getTrackedLocation(userManager.getUser());
			if (tracked != null)
			{
				userManager.unregisterLocation(tracked, null);
			}
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for other request codes get only the super call.
		if (requestCode != REQUEST_TRACKING_PERMISSION)
		{
			return;
		}

		// Only the first grant result is read. An empty array, as a cancelled request gives,
		// counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			// Granted: the checks run again, which moves on to the next permission or starts
			// tracking.
			onTrackingRequested(true);
		}
		else
		{
			// Refused: the switch is set back to match the actual tracking state.
			adapter.updateCurrentLocationToggle();
		}
	}

	private void startTracking()
	{
		// A failure posts tracking as disabled, which resets the switch.
		userManager.registerCurrentLocation(true, new UserManager.RegisterLocationHandler()
		{
			@Override public void onUserLocationTaskFinished(int status, int failCode, MonitoredLocation location)
			{
			}
		});
	}
}
