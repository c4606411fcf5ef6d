/*
 * Builds a map overlay from the current user's monitored locations, with one marker per location.
 * getData builds a table from each location to the contacts stored for it, and populateMap later
 * reads that table, so getData must run first. When people are shown and a location has a contact
 * with an ID, the contact's photo is loaded asynchronously into an inflated marker view. In that
 * case the marker is added only when loading finishes, after populateMap has already returned its
 * bounds. Each marker view is rendered to a bitmap to serve as the pin icon.
 */
package com.garmerex.arc.controller.adapter.map;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.arc.lib.manager.ContactManager;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.maps.util.MapBoundsBuilder;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitoredLocationsOverlayAdapter implements MapOverlayAdapter
{

	/**
	 * Assigned only in getData, so it stays null until getData has run.
	 */
	private Map<MonitoredLocation, List<ContactManager.Contact>> contactMappings;

	private Map<Marker, MonitoredLocation> markers = new HashMap<>();

	/**
	 * When false, every location gets a plain location marker with no photo, badge or people
	 * count.
	 */
	private boolean isDisplayingPeople = true;

	private UserManager userManager;
	private ImageLoader imageLoader;

	/**
	 * Measures the view with no size limit, lays it out at that natural size and draws it into an
	 * ARGB_8888 bitmap, because a detached view has no size of its own.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
		return bitmap;
	}

	public MonitoredLocationsOverlayAdapter(UserManager userManager, ImageLoader imageLoader)
	{
		this.userManager = userManager;
		this.imageLoader = imageLoader;
	}

	public Map<MonitoredLocation, List<ContactManager.Contact>> getContactMappings ()
	{
		return contactMappings;
	}

	public boolean isDisplayingPeople ()
	{
		return isDisplayingPeople;
	}

	public void setDisplayingPeople (boolean displayingPeople)
	{
		isDisplayingPeople = displayingPeople;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public MonitoredLocation getObjectForMarker (Marker marker)
	{
		return markers.get(marker);
	}

	@Override
	public LatLngBounds populateMap(final Context context, final GoogleMap map)
	{
		MapBoundsBuilder bounds = new MapBoundsBuilder();

		for(final Map.Entry<MonitoredLocation, List<ContactManager.Contact>> contactLatLngEntry : contactMappings.entrySet()) {
			// Each location inflates its own view, because the image loader writes into it
			// asynchronously and the view is turned into that marker's icon.
			final View markerIconView = LayoutInflater.from(context).inflate(R.layout.map_marker_people, null, false);
			final LatLng coords = getLatLngFromLocation(contactLatLngEntry.getKey());
			// The location's position goes into the bounds at once, even when its marker is added
			// later by the image callback.
			bounds.include(coords);
			if (contactLatLngEntry.getValue().isEmpty() || !isDisplayingPeople) {
				addMarkerToMap(map, contactLatLngEntry.getKey(), coords, markerIconView, 0);
			} else {
				final int peopleCount = contactLatLngEntry.getValue().size();
				if (peopleCount > 1) {
					((TextView) markerIconView.findViewById(R.id.badge)).setText("+" + (contactLatLngEntry.getValue().size() - 1));
					markerIconView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
				}

				ContactManager.Contact contact = contactLatLngEntry.getValue().get(0);
				// A null first contact or one with an empty ID gets a marker without a photo but
				// still carries the full people count.
				if (contact == null || TextUtils.isEmpty(contact.getContactId())) {
					addMarkerToMap(map, contactLatLngEntry.getKey(), coords, markerIconView, peopleCount);
					continue;
				}
				Uri person = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
				imageLoader.displayImage(person.toString(), (ImageView) markerIconView.findViewById(R.id.image), MainApplication.getContactImageOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Whether loading fails or completes, the marker is still added, so a
						// location keeps its pin without a photo; a cancelled load adds nothing.
						addMarkerToMap(map, contactLatLngEntry.getKey(), coords, markerIconView, peopleCount);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
						addMarkerToMap(map, contactLatLngEntry.getKey(), coords, markerIconView, peopleCount);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

			}
		}
		return bounds.build();
	}

	private void addMarkerToMap(GoogleMap map, MonitoredLocation key, LatLng coords, View markerIconView, int peopleCount) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(coords);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(markerIconView)));
		// A positive count picks the people title template, which includes the count; zero picks
		// the location-only template.
		if (peopleCount> 0 )
		{
			markerOptions.title(LocalisationHelper.localise("_MAPS_MARKER_PEOPLE_ACCESSIBILITYTITLE",
					new Mapping("LOCATION_NAME", key.getName()),
					new Mapping("PEOPLE_COUNT", peopleCount)));
		} else {
			markerOptions.title(LocalisationHelper.localise("_MAPS_MARKER_LOCATION_ACCESSIBILITYTITLE",
					new Mapping("LOCATION_NAME", key.getName())));
		}

		Marker marker = map.addMarker(markerOptions);
		markers.put(marker, key);
	}

	@Override
	public void getData(final Context context, OnDataUpdateListener listener)
	{
		markers.clear();

		// The contacts preference file holds, for each location identifier, a set of contact ID
		// strings.
		SharedPreferences contactContainer = context.getSharedPreferences("contacts", Context.MODE_PRIVATE);
		contactMappings = new HashMap<>();
		MonitoredLocation[] locations = userManager.getUser().getLocations();

		for (MonitoredLocation location : locations)
		{
			ArrayList<ContactManager.Contact> contacts = new ArrayList<>();
			// Without the READ_CONTACTS permission every location gets an empty list, so
			// populateMap draws only plain location markers.
			if (PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
				for (String contactId : contactContainer.getStringSet(location.getIdentifier(), Collections.<String>emptySet())) {
					// The returned contact is added to the list even if it is null, and
					// populateMap checks for a null first entry.
					ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(context, contactId);
					contacts.add(contact);
				}
			}
			contactMappings.put(location, contacts);
		}
		// The listener is called synchronously, before getData returns.
		listener.onUpdate(this);
	}

	public LatLng getLatLngFromLocation (MonitoredLocation location)
	{
		if(location.getRegion() instanceof MultiPolygon) {
			// GeoJSON bbox order is west, south, east, north, so the centre is taken as the
			// midpoint of each pair; a bbox of [-1, 50, 1, 52] gives latitude 51 and longitude 0.
			return new LatLng((location.getRegion().getBbox()[3] + location.getRegion().getBbox()[1]) / 2, (location.getRegion().getBbox()[2] + location.getRegion().getBbox()[0]) / 2);
		} else if (location.getRegion() instanceof Point){
			return new LatLng(((Point) location.getRegion()).getCoordinates().getLatitude(), ((Point) location.getRegion()).getCoordinates().getLongitude());
		}
		// Any region type other than MultiPolygon or Point gives null.
		return null;
	}

	@Override
	public View getInfoWindow (Context context, Object object)
	{
		return null;
	}

	@Override
	public String getOverlayName ()
	{
		return "People";
	}

}
