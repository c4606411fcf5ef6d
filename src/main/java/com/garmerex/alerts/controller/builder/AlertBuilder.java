/*
 * Turns alert JSON into concrete Alert subclasses through one lazily built Gson whose Alert
 * adapter chooses the subclass. The adapter reads the integer "event" and "category" codes and an
 * optional "feed" string, and maps the codes to names through AlertConstants. It then asks
 * CUSTOM_ALERTS and, failing that, STANDARD_ALERTS for a class whose patterns match. The chosen
 * class is deserialized by the same Gson and finishInflate is called on the result. Callers can
 * set CUSTOM_ALERTS before parsing so their own rules take precedence over the standard table.
 */
package com.garmerex.alerts.controller.builder;

import com.garmerex.alerts.constant.AlertConstants;
import com.garmerex.alerts.model.alert.DefaultAlert;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.alert.noaa.Air;
import com.garmerex.alerts.model.alert.noaa.Coastal;
import com.garmerex.alerts.model.alert.noaa.Flood;
import com.garmerex.alerts.model.alert.noaa.Heatwave;
import com.garmerex.alerts.model.alert.noaa.Hurricane;
import com.garmerex.alerts.model.alert.noaa.Nuclear;
import com.garmerex.alerts.model.alert.noaa.Storm;
import com.garmerex.alerts.model.alert.noaa.Tsunami;
import com.garmerex.alerts.model.alert.noaa.Wildfire;
import com.garmerex.alerts.model.alert.noaa.Wind;
import com.garmerex.alerts.model.alert.noaa.Winter;
import com.garmerex.alerts.model.alert.nzta.Traffic;
import com.garmerex.alerts.model.alert.usgs.Earthquake;
import com.garmerex.geojson.GeoJson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlertBuilder {

	/**
	 * Consulted before the standard table on every alert; while null, only the standard rules
	 * apply.
	 */
	public static AlertMatcher CUSTOM_ALERTS;

	private static Gson gson;

	public static AlertMatcher STANDARD_ALERTS;

	static {
		STANDARD_ALERTS = new StandardAlertMatcher();
	}

	/**
	 * Registers AlertHelper for the Alert type and the GeoJson adapters once, then returns the
	 * cached instance on later calls.
	 */
	public static Gson getGsonBuilder() {
		if (gson == null) {
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Alert.class, new AlertHelper());
			GeoJson.registerAdapters(builder);
			gson = builder.create();
		}
		return gson;
	}

	public static Alert buildAlert(String json) {
		return getGsonBuilder().fromJson(json, Alert.class);
	}

	public static Alert buildAlert(JsonElement object) {
		return getGsonBuilder().fromJson(object, Alert.class);
	}

	/**
	 * Because AlertHelper is registered with registerTypeAdapter for exactly Alert, asking for a
	 * subclass such as Flood uses Gson's reflective adapter and does not re-enter AlertHelper.
	 */
	private static <T> T buildAlert(JsonElement object, Class<T> clazz) {
		return getGsonBuilder().fromJson(object, clazz);
	}

	/**
	 * The TypeToken keeps List<Alert> at runtime, so each element goes through AlertHelper; an
	 * element that yields no alert comes back as a null entry.
	 */
	public static List<Alert> buildListAlerts(JsonElement object) {
		Type requestListType = new TypeToken<List<Alert>>() {
		}.getType();
		return getGsonBuilder().fromJson(object, requestListType);
	}

	private static class AlertHelper implements JsonDeserializer<Alert> {
		@Override
		public Alert deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Both keys must be present and numeric: a missing key makes get return null and
			// getAsInt throws, outside the try below, so the whole parse fails.
			int intEvent = json.getAsJsonObject().get("event").getAsInt();
			int intCategory = json.getAsJsonObject().get("category").getAsInt();

			String event = AlertConstants.getEvents().get(intEvent);
			String category = AlertConstants.getCategories().get(intCategory);
			JsonElement feed = json.getAsJsonObject().get("feed");
			String source = feed == null || feed.isJsonNull() ? null : feed.getAsString();

			// Unnamed codes fall back to their digits, e.g. event 99 becomes "99", so patterns
			// such as "(.*)" still match.
			if (event == null) event = String.valueOf(intEvent);
			if (category == null) category = String.valueOf(intCategory);
			// A missing or JSON-null feed becomes "", which matches the ".*" source pattern but
			// not "noaa" or "usgs".
			if (source == null) source = "";

			Class clazz = null;

			if (CUSTOM_ALERTS != null) {
				clazz = CUSTOM_ALERTS.getAlertClass(event, category, source);
			}

			if (clazz == null) {
				clazz = STANDARD_ALERTS.getAlertClass(event, category, source);
			}

			// Failures while building or in finishInflate are printed and turn into a null alert
			// instead of aborting the surrounding parse.
			try {
				if (clazz != null) {
					Alert alert = (Alert) AlertBuilder.buildAlert(json, clazz);
					alert.finishInflate();
					return alert;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * Rules are tried in declaration order and the first full match wins, so the DEFAULT catch-all
	 * must stay last.
	 */
	private static class StandardAlertMatcher implements AlertMatcher {
		enum StandardAlerts {

			/**
			 * Each rule holds event, category and source patterns; e.g. event "Red Flag Warning",
			 * category "Wildfire", source "NOAA" matches here because matching ignores case and
			 * the event pattern accepts any text.
			 */
			NW_WILDFIRE("(.*)", "wildfire", "noaa", Wildfire.class),
			UW_WILDFIRE("(.*)", "wildfire", "usgs", com.garmerex.alerts.model.alert.usgs.Wildfire.class),
			CW_WILDFIRE("(.*)", "wildfire", "calfire", com.garmerex.alerts.model.alert.calfire.Wildfire.class),
			FL_FLOOD("(.*)", "flood", "noaa", Flood.class),

			EQ_QUAKE("(.*)", "earthquake", "usgs", Earthquake.class),

			HC_HURRICANE("(.*)", "hurricane", "noaa", Hurricane.class),

			TS_TSUNAMI("(.*)", "tsunami", "noaa", Tsunami.class),

			WI_WIND("(.*)", "wind", "noaa", Wind.class),

			ST_STORM("(.*)", "storm", "noaa", Storm.class),

			NU_NUCLEAR("(.*)", "nuclear", "noaa", Nuclear.class),

			HW_HEATWAVE("(.*)", "heatwave", "noaa", Heatwave.class),

			CO_COASTAL("(.*)", "coastal", "noaa", Coastal.class),

			WA_WEATHER("(.*)", "winter", "noaa", Winter.class),

			AI_AIR("(.*)", "air", "noaa", Air.class),

			/**
			 * Unlike the other rules this one keys on the event: it must be exactly "traffic" (any
			 * case) with source "nzta", whatever the category.
			 */
			NZ_TRAFFIC("traffic", "(.*)", "nzta", Traffic.class),

			DEFAULT(".*", ".*", ".*", DefaultAlert.class);

			private Class<? extends Alert> classInstance;
			private String alertEvent;
			private String alertCategory;
			private String source;

			StandardAlerts(String alertEvent, String alertCategory, String source, Class<? extends Alert> classInstance) {
				this.classInstance = classInstance;
				this.alertEvent = alertEvent;
				this.alertCategory = alertCategory;
				this.source = source;
			}

			public Class<? extends Alert> getClassInstance() {
				return classInstance;
			}

			public String getAlertEvent() {
				return alertEvent;
			}

			public String getAlertCategory() {
				return alertCategory;
			}

			public String getSource() {
				return source;
			}
		}

		public Class<? extends Alert> getAlertClass(String event, String category, String source) {
			for (StandardAlerts alert : StandardAlerts.values()) {
				// Patterns are compiled on each call, and matches() needs the whole string to fit,
				// so source "noaa-west" does not match "noaa".
				Matcher eventMatcher = Pattern.compile(alert.getAlertEvent(), Pattern.CASE_INSENSITIVE).matcher(event);
				Matcher categoryMatcher = Pattern.compile(alert.getAlertCategory(), Pattern.CASE_INSENSITIVE).matcher(category);
				Matcher sourceMatcher = Pattern.compile(alert.getSource(), Pattern.CASE_INSENSITIVE).matcher(source);
				if (eventMatcher.matches() && categoryMatcher.matches() && sourceMatcher.matches()) {
					return alert.getClassInstance();
				}
			}
			return null;
		}
	}

	public interface AlertMatcher {
		Class<? extends Alert> getAlertClass(String event, String category, String source);
	}
}
