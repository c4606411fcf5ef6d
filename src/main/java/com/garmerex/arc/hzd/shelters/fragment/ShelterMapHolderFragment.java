/*
 * Shows a Google map in a child SupportMapFragment and draws a set of overlay adapters on it: the
 * permanent overlays and shelters from construction, plus the one mutually exclusive overlay
 * chosen in settings. Each selected adapter is asked for its data with this fragment as listener.
 * onUpdate and onFailed mark it as answered in mAwaitingResponse, and onUpdate also draws it and
 * widens mMapBoundsBuilder. When nothing is awaited, the spinner hides and the camera zooms to the
 * collected bounds. Settings come back from the settings activity through onActivityResult, which
 * saves them and adds, removes or redraws overlays, while marker taps find the owning adapter and
 * open a detail screen.
 */
package com.garmerex.arc.hzd.shelters.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.hzd.location.MonitoredLocationDetailsActivity;
import com.garmerex.arc.hzd.shelters.ShelterListActivity;
import com.garmerex.arc.hzd.shelters.ShelterMapSettingsActivity;
import com.garmerex.arc.hzd.shelters.SheltersDetailActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.manager.MapOverlayManager;
import com.garmerex.arc.lib.manager.SettingsManager;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.model.NotificationAlert;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.maps.util.MapBoundsBuilder;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.EmptyMapOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.HurricaneTrackerOverlayAdapter;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.HashSet;

/**
 * Acts both as the data listener for every overlay adapter and as the map's marker, info window
 * and info window click handler. Views.Injectable lets Views.inject fill the annotated fields and
 * bind onFabClick.
 */
@Views.Injectable
public class ShelterMapHolderFragment extends Fragment
		implements MapOverlayAdapter.OnDataUpdateListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener
{
	/**
	 * Request code for the map settings screen; onActivityResult only acts on results under this
	 * code, so other codes reach just the superclass.
	 */
	private static final int REQUEST_EDIT_OVERLAYS = 1;

	/**
	 * Filled by Views.inject in onCreateView, so it is null before then; every use checks for
	 * null.
	 */
	@Views.InjectView(R.id.progress)
	private View mProgressSpinner;
	@Views.InjectView(R.id.coordinator)
	private ViewGroup coordinator;

	/**
	 * Holds the latest snackbar shown; setupSnackbarListener attaches the padding callback to
	 * whatever this field refers to.
	 */
	private Snackbar snackbar;

	private final MapOverlayManager mapOverlayManager = AppConfiguration.getInstance().getMapOverlayManager();
	private final SettingsManager settingsManager = AppConfiguration.getInstance().getSettingsManager();

	private SupportMapFragment mMapFragment;
	/**
	 * Collects the bounds of each overlay drawn since the last redraw; refreshOverlays resets it
	 * and checkForLoadingFinished builds the zoom target from it.
	 */
	private MapBoundsBuilder mMapBoundsBuilder = new MapBoundsBuilder();
	/**
	 * Overlays currently chosen for display. Because it is a set, add and remove report whether
	 * anything changed, which addOverlay and removeOverlay use to skip no-ops.
	 */
	private Collection<MapOverlayAdapter> mSelectedOverlays = new HashSet<>();
	/**
	 * Overlays whose data was requested and has not yet answered; an answer for an overlay not in
	 * here is ignored, and an empty set means loading is done.
	 */
	private Collection<MapOverlayAdapter> mAwaitingResponse = new HashSet<>();

	/**
	 * Only permanent overlays and shelters are seeded here; the selected mutually exclusive
	 * overlay is added later in setUserVisibleHint.
	 */
	public ShelterMapHolderFragment()
    {
        // Add in the permanent overlays
        mSelectedOverlays.addAll(mapOverlayManager.getPermanentOverlays());

        // Add in shelters
        mSelectedOverlays.add(mapOverlayManager.getSheltersOverlay());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shelter_map_view, container, false);
		LocalisationHelper.localise(view);

		Views.inject(this, view);

		view.findViewById(R.id.fab).setContentDescription(LocalisationHelper.localise("_MAP_SETTINGS_BUTTON"));

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public void onResume() {
        super.onResume();

        // If this is the selected tab then re-populate the map.
        // We do this to make sure that any overlay preference changes that were made
        // are now correctly accounted for
        if (isAdded() && isVisible() && getUserVisibleHint())
        {
            // Passing true requests fresh data from every selected overlay, not just a redraw from
            // cached data.
            refreshOverlays(true);
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered here and unregistered only in onDestroy, so bus events can arrive while no
		// views exist; addOverlay's activity check covers that path.
		BusHelper.getInstance().register(this);

		// Set up the Google Map
		mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
		// After recreation the child manager still holds the map fragment under the "map" tag, so
		// a second one is only made when none is found.
		if (mMapFragment == null)
		{
			mMapFragment = new SupportMapFragment();
			getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment, "map").commit();
		}

		mMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// The map can become ready after the fragment has left its activity, and MapUtils
				// needs an activity.
				if (getActivity() == null)
				{
					return;
				}

				// A fixed starting box from these two corners, shown with no padding and no
				// animation until overlay data arrives and checkForLoadingFinished zooms to it.
				LatLngBounds bounds = LatLngBounds.builder()
							.include(new LatLng(49.0f, -134.0f))
							.include(new LatLng(21.0f,  -69.0f))
							.build();
				MapUtils.zoomToBounds(getActivity(), googleMap, bounds, 0, false);

				// The map toolbar appears when the user clicks on a marker. And that causes it to go behind the fab, so we cannot click the fab. Turn it off.
				googleMap.getUiSettings().setMapToolbarEnabled(false);

				// Info windows and marker taps are routed back to this fragment, which looks up
				// the overlay that owns each marker.
				googleMap.setOnInfoWindowClickListener(ShelterMapHolderFragment.this);
				googleMap.setInfoWindowAdapter(ShelterMapHolderFragment.this);

				googleMap.setOnMarkerClickListener(ShelterMapHolderFragment.this);
			}
		});

		// A pager that showed this tab before its views were made, as for the first page, is answered now
		if (savedInstanceState == null && getUserVisibleHint()) setUserVisibleHint(true);
	}

	@Override
	public void onDestroy() {
		BusHelper.getInstance().unregister(this);

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_refresh, menu);
		inflater.inflate(R.menu.menu_shelter_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh names the current overlay and reloads every selected overlay from its provider.
		// The superclass result is returned even for handled items.
		if (item.getItemId() == R.id.action_refresh) {
			createCurrentOverlaySnackbar();
			refreshOverlays(true);
		} else if (item.getItemId() == R.id.action_shelter_list) {
			startActivity(new Intent(getActivity(), ShelterListActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * mMapFragment is null until onActivityCreated, so a pager call before then does nothing and
	 * is repeated from onActivityCreated.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && mMapFragment != null)
		{
			// Track
			AppConfiguration.getInstance().getAnalyticsManager().sendPage("Map");

			// Let's check the settings, because something might have changed.
			if (getSelectedOverlay() != null) mSelectedOverlays.add(getSelectedOverlay());
			// Only removes shelters here; shelters are added back through onActivityResult when
			// the setting turns on.
			if (!settingsManager.getSheltersMapOverlayEnabled(getActivity()))
			{
				mSelectedOverlays.remove(mapOverlayManager.getSheltersOverlay());
			}

			// Update the MonitoredLocations overlay display type
			boolean showingPeople = settingsManager.getPeopleMapOverlayEnabled(getActivity());
			// Set before the reload below, so the monitored locations overlay fetches and draws in
			// the current people mode.
			mapOverlayManager.getMonitoredLocationsOverlayAdapter().setDisplayingPeople(showingPeople);

			createCurrentOverlaySnackbar();
			refreshOverlays(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a completed settings result that carries all three keys is used.
		if (requestCode == REQUEST_EDIT_OVERLAYS && resultCode == Activity.RESULT_OK && data.hasExtra("key_selected_overlay_index") && data.hasExtra("key_is_showing_people") && data.hasExtra("key_is_showing_shelters"))
		{
			// Check so we can see if we need to resend any google analytics messages
			int originalOverlayIndex = settingsManager.getSelectedMapOverlayIndex(getActivity());
			boolean originalPeople = settingsManager.getPeopleMapOverlayEnabled(getActivity());
			boolean originalShelters = settingsManager.getSheltersMapOverlayEnabled(getActivity());
			MapOverlayAdapter originalOverlay = getSelectedOverlay();

			// Now complete the storage of the parameters
			int selectedOverlayIndex = data.getIntExtra("key_selected_overlay_index", 0);
			boolean showingPeople = data.getBooleanExtra("key_is_showing_people", false);
			boolean showingShelters = data.getBooleanExtra("key_is_showing_shelters", true);
			settingsManager.setMapOverlaySettings(getActivity(), showingPeople, showingShelters, selectedOverlayIndex);

			// Now get the new overlay and settings
			MapOverlayAdapter newOverlay = getSelectedOverlay();

			// Google analytics
			if (showingPeople && !originalPeople)
			{
				// Events are sent only when a layer is switched on, not when it is switched off.
				AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Maps", "People");
			}
			if (showingShelters && !originalShelters)
			{
				AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Maps", "Shelters");
			}
			if (selectedOverlayIndex != originalOverlayIndex)
			{
				// A new index outside the exclusive overlay list gives a null overlay, so no
				// switch event is sent.
				if (null != newOverlay)
				{
					String overlayName = LocalisationHelper.localise(newOverlay.getOverlayName());
					AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Maps", "Switch to " + overlayName);
				}
			}

			// Now refresh the overlays
			if (showingPeople != originalPeople)
			{
				mapOverlayManager.getMonitoredLocationsOverlayAdapter().setDisplayingPeople(showingPeople);
			}

			if (showingShelters != originalShelters)
			{
				// Adding fetches shelter data from its provider, while removing redraws the
				// remaining overlays from cached data.
				if (showingShelters)
				{
					addOverlay(mapOverlayManager.getSheltersOverlay());
				}
				else
				{
					removeOverlay(mapOverlayManager.getSheltersOverlay());
				}
			}

			if (selectedOverlayIndex != originalOverlayIndex)
			{
				// Swapping the exclusive overlay: removing the old one redraws without it, and
				// adding the new one fetches its data.
				if (null != originalOverlay)
				{
					removeOverlay(originalOverlay);
				}
				if (null != newOverlay)
				{
					addOverlay(newOverlay);
					createCurrentOverlaySnackbar();
				}
			}
			else if ((showingPeople != originalPeople) || (showingShelters != originalShelters))
			{
				// With fromServer false, refreshOverlay redraws every selected overlay from cached
				// data, which picks up both the new people mode and the shelters change.
				refreshOverlay(mapOverlayManager.getMonitoredLocationsOverlayAdapter(), false);
			}
		}
	}

	@Override
	public void onUpdate(final MapOverlayAdapter overlay)
	{
		// remove returns false for a second answer or for an overlay dropped by removeOverlay or
		// by a new reload, so those answers are not drawn.
		if (!mAwaitingResponse.remove(overlay))
		{
			// Already received a response, do not add to the map.
			return;
		}

		// Check if there is no data for the hurricane tracker
		if (overlay.isEmpty() && isVisible() && (getActivity() != null) && (overlay instanceof HurricaneTrackerOverlayAdapter))
		{
			createSnackbar(LocalisationHelper.localise("_MAPS_MAP_NOHURRICANE_SUBTITLE"));
		}

		// The draw is queued through getMapAsync, and its bounds join the zoom target only when
		// the callback runs.
		mMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				FragmentActivity activity = getActivity();
				if (activity == null)
				{
					return;
				}
				LatLngBounds bounds = overlay.populateMap(activity, googleMap);
				mMapBoundsBuilder.include(bounds);
			}
		});
		// Called after the draw is queued, so when this was the last awaited overlay the spinner
		// hides and the zoom request follows.
		checkForLoadingFinished();
	}

	@Override
	public void onFailed(final MapOverlayAdapter overlay)
	{
		// A failure still counts as the answer, so loading can finish without this overlay's data.
		if (!mAwaitingResponse.remove(overlay))
		{
			// Already received a response for this overlay.
			return;
		}

		if (isVisible() && getActivity() != null)
		{
			// Only show an error if this tab is active.
			createSnackbar(LocalisationHelper.localise("_MAPS_ALERT_ERRORLOADING_MESSAGE"));
		}

		checkForLoadingFinished();
	}

	/**
	 * Once nothing is awaited, hides the spinner and animates the camera to every drawn bound with
	 * 50 padding, unlike the unanimated zero-padding start.
	 */
	private void checkForLoadingFinished()
	{
		// Remove the progress spinner if all the overlays have been loaded
		if (mAwaitingResponse.isEmpty())
		{
			if (mProgressSpinner != null)
			{
				mProgressSpinner.setVisibility(View.GONE);
			}
			mMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {

					FragmentActivity activity = getActivity();
					if (activity == null)
					{
						return;
					}
					MapUtils.zoomToBounds(activity, googleMap, mMapBoundsBuilder.build(), 50, true);
				}
			});
		}
	}

	/**
	 * Returns null when the stored index is out of range; with three exclusive overlays, index 3
	 * or -1 gives null.
	 */
	private MapOverlayAdapter getSelectedOverlay()
	{
		MapOverlayAdapter overlay = null;
		int selectedSubTypeIndex = settingsManager.getSelectedMapOverlayIndex(getActivity());

		if ((selectedSubTypeIndex >= 0) && (selectedSubTypeIndex < mapOverlayManager.getMutuallyExclusiveOverlays().size()))
		{
			overlay = mapOverlayManager.getMutuallyExclusiveOverlays().get(selectedSubTypeIndex);
		}
		return overlay;
	}

	private void refreshOverlays(final boolean reloadData)
	{
		// The layers drawable when this redraw is asked for: one awaiting its response then, or added
		// since, has its draw queued by onUpdate after this redraw, even if it answers before it runs
		final Collection<MapOverlayAdapter> drawable = new HashSet<>(mSelectedOverlays);
		drawable.removeAll(mAwaitingResponse);
		mMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				FragmentActivity activity = getActivity();
				if (activity == null)
				{
					return;
				}
				// Clearing removes markers from every overlay, so each drawable overlay must be
				// drawn again below, not only the one that changed.
				googleMap.clear();

				mMapBoundsBuilder.reset();

				// Refresh the data
				if (reloadData)
				{
					// As some of the overlays implemented will provide multiple data adapters we need to make sure that they have returned before attempting to zoom into the relevant data points
					if (mProgressSpinner != null)
					{
						mProgressSpinner.setVisibility(View.VISIBLE);
					}
					// Every selected overlay becomes awaited again before its data is requested,
					// so each one's answer is accepted once by onUpdate.
					mAwaitingResponse.clear();
					mAwaitingResponse.addAll(mSelectedOverlays);

					// Load the data in from the required data providers
					for (MapOverlayAdapter overlay : mSelectedOverlays)
					{
						overlay.getData(activity, ShelterMapHolderFragment.this);
					}
					// Covers an empty selection, where no answer would ever arrive to hide the
					// spinner.
					checkForLoadingFinished();
				}
				else // Repopulate map with existing data
				{
					for (MapOverlayAdapter overlay : mSelectedOverlays)
					{
						// One awaiting its response, then or still, is drawn by onUpdate, not twice
						if (!drawable.contains(overlay) || mAwaitingResponse.contains(overlay))
						{
							continue;
						}
						LatLngBounds bounds = overlay.populateMap(activity, googleMap);
						mMapBoundsBuilder.include(bounds);
					}
				}

			}
		});
	}

	/**
	 * fromServer true refetches just this overlay; false redraws all selected overlays from cached
	 * data and does not use the argument.
	 */
	private void refreshOverlay(MapOverlayAdapter overlay, boolean fromServer)
	{
		if (fromServer)
		{
			// Remove the overlay, then re-add it, so it is completely refreshed from the server
			removeOverlay(overlay);
			// If the overlay was not selected, the removal does nothing and this add selects it
			// and fetches its data.
			addOverlay(overlay);
		}
		else
		{
			// If we don't need to refresh the data from the server, we can just refresh the overlays
			// (this uses locally cached data.)
			refreshOverlays(false);
		}

	}

	/**
	 * Only a newly selected overlay is fetched; one added while detached stays selected without
	 * data until the next reload.
	 */
	private void addOverlay(MapOverlayAdapter overlay)
	{
		if (mSelectedOverlays.add(overlay))
		{
			// Load new data in only if this fragment is active.
			if (getActivity() != null)
			{
				if (mProgressSpinner != null)
				{
					mProgressSpinner.setVisibility(View.VISIBLE);
				}
				mAwaitingResponse.add(overlay);
				overlay.getData(getActivity(), this);
			}
		}
	}

	private void removeOverlay(MapOverlayAdapter overlay)
	{
		if (mSelectedOverlays.remove(overlay))
		{
			// Dropping it from the awaited set makes a late answer be ignored, and it may have
			// been the last one awaited, so loading is checked again.
			mAwaitingResponse.remove(overlay);
			checkForLoadingFinished();
			refreshOverlays(false);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		mapMarkerClickListener(marker);
	}

	/**
	 * Uses the first selected overlay that recognises the marker, then opens a screen by the
	 * data's type. A marker no overlay claims, or data of another type, opens nothing.
	 */
	private void mapMarkerClickListener(Marker marker) {
		Object markerData = null;
		for (MapOverlayAdapter selectedOverlay : mSelectedOverlays)
		{
			markerData = selectedOverlay.getObjectForMarker(marker);
			if (null != markerData)
			{
				break;
			}
		}

		if (markerData instanceof MonitoredLocation)
		{
			MonitoredLocation location = (MonitoredLocation)markerData;

			Intent intent = new Intent(getActivity(), MonitoredLocationDetailsActivity.class);
			intent.putExtra("location", location);
			// Started with request code 2, which onActivityResult does not act on beyond the
			// superclass.
			startActivityForResult(intent, 2);
		}
		else if (markerData instanceof PointOfInterest)
		{
			PointOfInterest shelter = (PointOfInterest)markerData;

			Intent intent = new Intent(getActivity(), SheltersDetailActivity.class);
			intent.putExtra("shelter", shelter);
			startActivity(intent);
		}
		else if (markerData instanceof com.garmerex.geojson.Feature)
		{
			com.garmerex.geojson.Feature feature = (com.garmerex.geojson.Feature)markerData;

			NotificationAlert alert = new NotificationAlert();
			// The alert carries only an id built from the feature id: a feature id of "abc" gives
			// "USGS_abc".
			alert.setId("USGS_" + feature.getId());

			Intent intent = new Intent(getActivity(), AlertDetailsActivity.class);
			intent.putExtra("alert", alert);
			startActivity(intent);
		}
	}

	/**
	 * Returns the first view from an overlay that both owns the marker and supplies a window; null
	 * lets the map fall back to getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		for (MapOverlayAdapter selectedOverlay : mSelectedOverlays)
		{
			Object data = selectedOverlay.getObjectForMarker(marker);
			if (null == data)
			{
				continue;
			}

			View view = selectedOverlay.getInfoWindow(getActivity(), data);
			if (null != view)
			{
				return view;
			}
		}

		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Title and snippet views are made visible and filled only when their text is non-empty;
		// otherwise they keep the layout's own visibility.
		View view = getLayoutInflater().inflate(R.layout.custom_map_info_window, null);

		String title = marker.getTitle();
		if (!TextUtils.isEmpty(title))
		{
			TextView titleView = view.findViewById(R.id.title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		String snippet = marker.getSnippet();
		if (!TextUtils.isEmpty(snippet))
		{
			TextView snippetTextView = view.findViewById(R.id.snippet);
			snippetTextView.setVisibility(View.VISIBLE);
			snippetTextView.setText(snippet);
		}

		return view;
	}

	/**
	 * Only a local save reloads monitored locations, removing and re-adding that overlay so its
	 * data is fetched again.
	 */
	@Subscribe
	public void onMonitoredLocationChanged(MonitoredLocationChangedEvent event)
	{
		// Reload the monitored locations data
		if (event.getSyncStatus() == MonitoredLocationChangedEvent.SyncStatus.SAVED_LOCALLY)
		{
			refreshOverlay(mapOverlayManager.getMonitoredLocationsOverlayAdapter(), true);
		}
	}

	/**
	 * Passes the current settings under the same keys that onActivityResult reads back from the
	 * result.
	 */
	@Views.OnClick(R.id.fab)
	public void onFabClick(View view) {
		Intent intent = new Intent(getActivity(), ShelterMapSettingsActivity.class);
		FragmentActivity activity = getActivity();
		intent.putExtra("key_selected_overlay_index", settingsManager.getSelectedMapOverlayIndex(activity));
		intent.putExtra("key_is_showing_people", settingsManager.getPeopleMapOverlayEnabled(activity));
		intent.putExtra("key_is_showing_shelters", settingsManager.getSheltersMapOverlayEnabled(activity));

		startActivityForResult(intent, REQUEST_EDIT_OVERLAYS);
	}

	/**
	 * Indefinite, so it stays until the Dismiss action is tapped. Failing to find the text view to
	 * allow five lines is recorded to Crashlytics instead of stopping the snackbar.
	 */
	private void createSnackbar(String warning) {
		//Set up the Snackbar
		snackbar = Snackbar.make(coordinator, warning, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("Dismiss", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				snackbar.dismiss();
			}
		});
		try {
			TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
			textView.setMaxLines(5);
		} catch (Exception exc) {
			FirebaseCrashlytics.getInstance().recordException(exc);
		}

		setupSnackbarListener();

		// The action colour needs a context, so it is skipped while detached.
		if (getContext() != null)
			snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
		snackbar.show();
	}

	/**
	 * Shows the selected overlay's name for a long duration; nothing is shown for no overlay or
	 * the empty one.
	 */
	private void createCurrentOverlaySnackbar() {
		MapOverlayAdapter selectedOverlay = getSelectedOverlay();

		// There is nothing to show if we have no overlay, or we have the "None" overlay.
		if (selectedOverlay == null || (selectedOverlay instanceof EmptyMapOverlayAdapter)) {
			return;
		}

		snackbar = Snackbar.make(coordinator, LocalisationHelper.localise(selectedOverlay.getOverlayName()),
				Snackbar.LENGTH_LONG);

		final String pageName = mapOverlayManager.getStormPageNameForOverlay(selectedOverlay);

		// Check if this overlay has a corresponding storm page
		if (!TextUtils.isEmpty(pageName))
		{
			// The action is offered only when the overlay has a named page; after launching it,
			// the name is shown again because the tap dismisses the snackbar.
			snackbar.setAction("Overlay info", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MainApplication.launchNamedStormPage(getActivity(), pageName);

					// Show the overlay name again (sneaky).
					createCurrentOverlaySnackbar();
				}
			});
		}

		setupSnackbarListener();
		snackbar.show();
	}

	/**
	 * Keeps the map's bottom padding in step with the snackbar so it does not cover the map's
	 * controls.
	 */
	private void setupSnackbarListener() {
		if (null == snackbar) {
			return;
		}

		snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
			@Override
			public void onDismissed(Snackbar transientBottomBar, int event) {
				super.onDismissed(transientBottomBar, event);
				updateMapPadding(false);
			}

			@Override
			public void onShown(Snackbar transientBottomBar) {
				super.onShown(transientBottomBar);
				updateMapPadding(true);
			}
		});
	}

	private void dismissSnackbar() {
		// Do a little bit of house-keeping
		if (null != snackbar) {
			snackbar.dismiss();
			snackbar = null;
		}
	}

	@SuppressWarnings({"deprecation", "RedundantSuppression"})
	private void updateMapPadding(final boolean isShowingSnackbar) {
		Context context = getContext();
		if (null == context) {
			return;
		}

		// Eight density-independent pixels in screen pixels: at density 2.0 this is 16, giving 128
		// bottom padding while a snackbar shows.
		final int paddingUnit = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());

		mMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				googleMap.setPadding(paddingUnit, paddingUnit, paddingUnit, isShowingSnackbar? (paddingUnit * 8) : paddingUnit);
			}
		});
	}

	/**
	 * With accessibility on, the details open at once and true consumes the tap; false leaves the
	 * map's default of showing the info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		//Manually call the marker click listener if the accessibility manager is enabled.
		if (am != null && am.isEnabled()) {
			mapMarkerClickListener(marker);
			return true;
		}
		return false;
	}
}
