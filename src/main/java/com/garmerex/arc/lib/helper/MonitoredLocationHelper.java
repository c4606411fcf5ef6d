package com.garmerex.arc.lib.helper;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.lib.Constants;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.User;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterConfiguration;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.geojson.Circle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and changes a user's monitored locations (the places whose alerts they get).
 */
public class MonitoredLocationHelper {
	/**
	 * The location that follows the device, or null.
	 */
	public static MonitoredLocation getTrackedLocation(User user) {
		if (user == null || user.getLocations() == null) return null;
		for (MonitoredLocation location : user.getLocations()) {
			// Only the first tracked location is returned; null entries and entries without
			// options never count as tracked.
			if (location != null && location.getOptions() != null && location.getOptions().isTracked()) {
				return location;
			}
		}
		return null;
	}

	/**
	 * The first location with the identifier, or null; a null user, location list or identifier
	 * also gives null.
	 */
	public static MonitoredLocation getMonitoredLocation(User user, String identifier) {
		if (user == null || user.getLocations() == null || identifier == null) return null;
		for (MonitoredLocation location : user.getLocations()) {
			if (location != null && identifier.equals(location.getIdentifier())) {
				return location;
			}
		}
		return null;
	}

	/**
	 * A place for the address: a circle of the radius around it, named after its town.
	 */
	public static MonitoredLocation createMonitoredLocationFromAddress(Address address, int radiusMiles) {
		MonitoredLocation location = new MonitoredLocation();
		// The address must not be null here. GeoJSON order is longitude then latitude, and the
		// radius is given in metres.
		location.setRegion(new Circle(address.getLongitude(), address.getLatitude(), radiusMiles * Constants.MILES_TO_METERS_CONVERSION));
		location.setName(createLocationName(address));

		List<String> lines = new ArrayList<>();
		// With no address lines the index is -1, so nothing is added and the address becomes "".
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			lines.add(address.getAddressLine(i));
		}
		location.setAddress(TextUtils.join(", ", lines));
		return location;
	}

	/**
	 * The town, else the county, state, place name or first address line; "" when none.
	 */
	public static String createLocationName(Address address) {
		if (address == null) return "";
		// The first line is read only when one exists, since the index is -1 otherwise.
		String[] candidates = {address.getLocality(), address.getSubAdminArea(), address.getAdminArea(),
				address.getFeatureName(), address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null};
		for (String name : candidates) {
			if (!TextUtils.isEmpty(name)) return name;
		}
		return "";
	}

	/**
	 * Adds a setting, with the event's default notify, sound and severity, for every event that is
	 * on by default and that the location has no setting for yet.
	 */
	public static void addDefaultSettingsToLocation(Context context, DisasterManager disasterManager, MonitoredLocation location) {
		if (disasterManager == null || disasterManager.getDisasters() == null) return;
		// The location's settings must not be null; they are copied into a list so new ones can be
		// appended.
		List<MonitoredLocationSetting> settings = new ArrayList<>(Arrays.asList(location.getSettings()));
		for (Disaster disaster : disasterManager.getDisasters()) {
			if (disaster == null || disaster.getEvents() == null) continue;
			for (DisasterEvent event : disaster.getEvents()) {
				DisasterConfiguration config = event.getConfig();
				if (config == null || !Boolean.TRUE.equals(config.getDefaultValue())
						|| findMonitoredLocationSetting(event.getId(), location) != null) {
					continue;
				}
				MonitoredLocationSetting setting = new MonitoredLocationSetting();
				setting.setEvent(event.getId());
				setting.setNotify(defaultOf(config.getNotify()));
				setting.setSound(defaultOf(config.getSound()));
				setting.setSeverity(defaultOf(config.getSeverity()));
				settings.add(setting);
			}
		}
		location.setSettings(settings.toArray(new MonitoredLocationSetting[0]));
	}

	private static Object defaultOf(DisasterEventConfiguration configuration) {
		// Null when the configuration or its properties are missing; the setting then carries
		// null.
		return configuration != null && configuration.getProperties() != null ? configuration.getProperties().getDefaultValue() : null;
	}

	/**
	 * Appends without checking for an existing identifier; the user's locations must not be null.
	 */
	public static void addMonitoredLocation(User user, MonitoredLocation location) {
		List<MonitoredLocation> locations = new ArrayList<>(Arrays.asList(user.getLocations()));
		locations.add(location);
		user.setLocations(locations.toArray(new MonitoredLocation[0]));
	}

	/**
	 * Removes the location with the same identifier.
	 */
	public static void removeMonitoredLocation(User user, MonitoredLocation location) {
		List<MonitoredLocation> locations = new ArrayList<>();
		for (MonitoredLocation existing : user.getLocations()) {
			// Null entries are dropped too, and every entry with the identifier goes, not just the
			// first.
			if (existing != null && !existing.getIdentifier().equals(location.getIdentifier())) {
				locations.add(existing);
			}
		}
		user.setLocations(locations.toArray(new MonitoredLocation[0]));
	}

	/**
	 * The location's setting for the event, or null when it has none.
	 */
	public static MonitoredLocationSetting findMonitoredLocationSetting(int eventId, MonitoredLocation location) {
		if (location == null || location.getSettings() == null) return null;
		for (MonitoredLocationSetting setting : location.getSettings()) {
			// When several settings name the event, the first one wins.
			if (setting != null && setting.getEvent() == eventId) {
				return setting;
			}
		}
		return null;
	}
}
