/*
 * Issues the alerts service's HTTP requests, each on a new AsyncHttpClient rooted at
 * ModuleSettings.ALERTS_BASE_URL plus ALERTS_VERSION, and returns that client while the response
 * goes to the caller's ResponseHandler. Each request starts from a copy of CUSTOM_HEADERS; user
 * calls add an Authorization header "Device <identifier>" taken from the user's first device, and
 * list calls add a Range header of item indices. Request bodies are JSON trees made by Gson,
 * mostly with the GeoJson adapters registered. Any exception while setting up a request is printed
 * and the method returns null instead of a client.
 */
package com.garmerex.alerts.manager;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.User;
import com.garmerex.geojson.GeoJson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.JsonBody;
import net.callumtaylor.asynchttp.obj.NameValuePair;
import net.callumtaylor.asynchttp.response.ResponseHandler;

import okhttp3.Headers;
import okhttp3.RequestBody;

public class AlertsAPIManager {

	public static final String HEADER_AUTHORIZATION = "Authorization";

	/**
	 * Relative paths; the %s is filled with String.format, e.g. API_USER with id "42" gives
	 * "users/42/".
	 */
	public static final String API_ALERT = "alerts/%s/";
	public static final String API_USER = "users/%s/";
	public static final String API_USERS = "users/";
	public static final String API_USER_ALERTS = "users/%s/alerts/";
	public static final String API_USER_DEVICES = "users/%s/devices/";
	public static final String API_USER_LOCATIONS = "users/%s/locations/";

	// The number of items retrieved per page
	public static int PAGE_COUNT = 20;

	/**
	 * The headers every request sends (the app sets its StormId here). Each request copies it with
	 * newBuilder, so headers added for one request never leak into another.
	 */
	public static Headers CUSTOM_HEADERS = new Headers.Builder().build();

	private static AlertsAPIManager instance;

	/**
	 * Creates the shared manager on first use; the second null check inside the lock stops two
	 * threads that both saw null from each making one.
	 */
	public static AlertsAPIManager getInstance() {
		if (instance == null) {
			synchronized (AlertsAPIManager.class) {
				if (instance == null) {
					instance = new AlertsAPIManager();
				}
			}
		}

		return instance;
	}

	public AsyncHttpClient createUser(User user, ResponseHandler handler) {
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			GeoJson.registerAdapters(gsonBuilder);

			Gson gson = gsonBuilder.create();

			// The user is serialized as a tree with the GeoJson adapters so any GeoJson values it
			// holds use their registered form.
			RequestBody params = JsonBody.create(gson.toJsonTree(user));

			// The only user request here that sends no Authorization header.
			Headers headers = CUSTOM_HEADERS.newBuilder().build();

			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			client.post(API_USERS, params, headers, handler);
			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public AsyncHttpClient updateUser(User user, ResponseHandler handler) {
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			GeoJson.registerAdapters(gsonBuilder);

			Gson gson = gsonBuilder.create();

			RequestBody params = JsonBody.create(gson.toJsonTree(user));

			// Needs at least one device; an empty devices array throws on [0], which the catch
			// turns into a null return with no request sent.
			Headers headers = CUSTOM_HEADERS.newBuilder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()).build();

			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			client.put(String.format(API_USER, user.getId()), params, headers, handler);
			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * PUTs the same device array to the same path as updateUserDevices; this variant registers the
	 * GeoJson adapters on its Gson.
	 */
	public AsyncHttpClient updateDevices(User user, ResponseHandler handler) {
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			GeoJson.registerAdapters(gsonBuilder);

			Gson gson = gsonBuilder.create();

			RequestBody params = JsonBody.create(gson.toJsonTree(user.getDevices()));

			Headers headers = CUSTOM_HEADERS.newBuilder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()).build();

			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			client.put(String.format(API_USER_DEVICES, user.getId()), params, headers, handler);
			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * pageNumber counts from 1: with PAGE_COUNT 20, page 1 asks for indices 0-19 and page 3 for
	 * 40-59, while page 0 gives -20 to -1.
	 */
	public AsyncHttpClient getUserAlerts(User user, Long timestamp, int pageNumber, ResponseHandler handler) {
		int limit = PAGE_COUNT;
		int start = (pageNumber - 1) * limit;
		int end = start + limit - 1;

		return getUserAlerts(user, timestamp, start, end, handler);
	}

	public AsyncHttpClient getUserAlerts(User user, Long timestamp, int start, int end, ResponseHandler handler) {
		try {
			// The Range value is inclusive at both ends, e.g. "indices=40-59" for twenty items.
			Headers headers = CUSTOM_HEADERS.newBuilder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()).add("Range", "indices=" + start + "-" + end).build();

			ArrayList<NameValuePair> params = new ArrayList<>();
			// The timestamp is divided by 1000 with truncation, e.g. 12345678 becomes "12345";
			// null or negative values send no timestamp parameter.
			if (timestamp != null && timestamp >= 0) {
				params.add(new NameValuePair("timestamp", String.valueOf(timestamp / 1000)));
			}

			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			client.get(String.format(API_USER_ALERTS, user.getId()), params, headers, handler);
			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public AsyncHttpClient getUserActiveAlerts(User user, Long timestamp, int pageNumber, ResponseHandler handler) {
		int limit = PAGE_COUNT;
		int start = (pageNumber - 1) * limit;
		int end = start + limit - 1;

		return getUserActiveAlerts(user, timestamp, start, end, handler);
	}

	public AsyncHttpClient getUserActiveAlerts(User user, Long timestamp, int start, int end, ResponseHandler handler) {
		try {
			Headers headers = CUSTOM_HEADERS.newBuilder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()).add("Range", "indices=" + start + "-" + end).build();

			ArrayList<NameValuePair> params = new ArrayList<>();
			if (timestamp != null && timestamp >= 0) {
				params.add(new NameValuePair("timestamp", String.valueOf(timestamp / 1000)));
			}

			// Same endpoint and paging as getUserAlerts, narrowed by the extra active=true
			// parameter.
			params.add(new NameValuePair("active", "true"));

			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			client.get(String.format(API_USER_ALERTS, user.getId()), params, headers, handler);
			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public AsyncHttpClient updateUserLocations(User user, ResponseHandler handler) {
		try {
			Headers headers = CUSTOM_HEADERS.newBuilder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()).build();

			GsonBuilder gsonBuilder = new GsonBuilder();
			GeoJson.registerAdapters(gsonBuilder);

			Gson gson = gsonBuilder.create();

			RequestBody params = JsonBody.create(gson.toJsonTree(user.getLocations()));

			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			client.put(String.format(API_USER_LOCATIONS, user.getId()), params, headers, handler);

			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public AsyncHttpClient updateUserDevices(User user, ResponseHandler handler) {
		try {
			Headers headers = CUSTOM_HEADERS.newBuilder().add(HEADER_AUTHORIZATION, "Device " + user.getDevices()[0].getIdentifier()).build();

			// A plain Gson with no GeoJson adapters, unlike updateDevices.
			Gson gson = new GsonBuilder().create();

			RequestBody params = JsonBody.create(gson.toJsonTree(user.getDevices()));

			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			client.put(String.format(API_USER_DEVICES, user.getId()), params, headers, handler);

			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public AsyncHttpClient getAlertDetails(String id, ResponseHandler handler) {
		try {
			Headers headers = CUSTOM_HEADERS.newBuilder().build();
			AsyncHttpClient client = new AsyncHttpClient(ModuleSettings.ALERTS_BASE_URL + ModuleSettings.ALERTS_VERSION);
			// Null params means no query string, and no Authorization header is added.
			client.get(String.format(API_ALERT, id), null, headers, handler);
			return client;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public AsyncHttpClient getAlertsForLocation(double latitude, double longitude, ResponseHandler handler) {
		return null;
	}
}
