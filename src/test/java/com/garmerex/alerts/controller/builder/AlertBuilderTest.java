package com.garmerex.alerts.controller.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmerex.alerts.model.alert.DefaultAlert;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.alert.noaa.Flood;
import com.garmerex.alerts.model.alert.noaa.Hurricane;
import com.garmerex.alerts.model.alert.nzta.Traffic;
import com.garmerex.alerts.model.alert.usgs.Earthquake;
import com.garmerex.geojson.Circle;
import com.garmerex.geojson.Point;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertBuilderTest {
	private static String alert(String id, int category, int event, String feed, String extra) {
		return "{\"id\":\"" + id + "\",\"category\":" + category + ",\"event\":" + event + ",\"feed\":\"" + feed + "\","
				+ "\"timestamps\":{\"effective\":\"2020-01-01T10:00:00+0000\",\"expires\":\"2999-01-01T10:00:00+0000\"}" + extra + "}";
	}

	@Test
	public void listBecomesTypedAlertsAndAMalformedItemBecomesNull() {
		String json = "[" + alert("q", 1, 1, "usgs", ",\"severity\":3,\"region\":{\"type\":\"Circle\",\"coordinates\":[-122.4,37.8],\"radius\":5000},"
				+ "\"marker\":{\"type\":\"Point\",\"coordinates\":[-122.4,37.8,10.0]},\"data\":{\"shakemap\":\"abc\"}")
				+ "," + alert("f", 2, 2, "NOAA", "")
				+ "," + alert("t", 15, 15, "nzta", "")
				+ "," + alert("bad", 2, 2, "noaa", ",\"severity\":\"high\"")
				+ "," + alert("u", 99, 99, "other", "") + "]";

		List<Alert> alerts = AlertBuilder.buildListAlerts(JsonParser.parseString(json));

		assertEquals(5, alerts.size());
		Alert quake = alerts.get(0);
		assertTrue(quake instanceof Earthquake);
		assertEquals(3, quake.getSeverity());
		assertEquals(5000, ((Circle) quake.getRegion()).getRadius(), 0);
		assertEquals(37.8, ((Point) quake.getMarker()).getCoordinates().getLatitude(), 0);
		assertEquals("abc", quake.getData().get("shakemap"));
		assertTrue(quake.isActive());
		assertFalse(quake.isExpired());
		assertTrue(alerts.get(1) instanceof Flood);
		assertTrue(alerts.get(2) instanceof Traffic);
		assertNull(alerts.get(3));
		assertEquals(DefaultAlert.class, alerts.get(4).getClass());
	}

	@Test
	public void pastExpiryMarksTheAlertExpired() {
		Alert alert = AlertBuilder.buildAlert(alert("x", 10, 10, "calfire", "").replace("2999", "2001"));

		assertTrue(alert instanceof com.garmerex.alerts.model.alert.calfire.Wildfire);
		assertTrue(alert.isExpired());
	}

	@Test
	public void aNoaaHurricaneIsAHurricaneAndAnAlertWithNoFeedStillParses() {
		List<Alert> alerts = AlertBuilder.buildListAlerts(JsonParser.parseString("[" + alert("h", 4, 4, "noaa", "") + ","
				+ alert("n", 2, 2, "", "").replace("\"feed\":\"\",", "") + "]"));

		assertTrue(alerts.get(0) instanceof Hurricane);
		assertEquals(DefaultAlert.class, alerts.get(1).getClass());
	}
}
