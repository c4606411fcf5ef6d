/*
 * Checks that DisasterManager.parse turns a JSON list of hazards into disasters, their events and
 * each event's settings, then reads them back through its lookups. The fixture holds one Flood
 * hazard with one event, whose config carries a boolean, a fixed and a slider setting.
 */
package com.garmerex.alerts.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterConfiguration;
import com.garmerex.alerts.model.disaster.property.BooleanConfigurationProperty;
import com.garmerex.alerts.model.disaster.property.SliderConfigurationProperty;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class DisasterManagerTest {
	private static final String JSON = "[{\"id\":2,\"name\":{\"en\":\"Flood\",\"he\":\"Shitafon\"},\"src\":\"cache://pages/2.json\",\"events\":["
			+ "{\"id\":2,\"name\":{\"en\":\"Flood warning\"},\"src\":\"cache://pages/20.json\",\"config\":{\"default\":false,"
			+ "\"notify\":{\"name\":{\"en\":\"Notify\"},\"type\":\"boolean\",\"properties\":{\"default\":true}},"
			+ "\"sound\":{\"name\":{\"en\":\"Sound\"},\"type\":\"fixed\",\"properties\":{\"default\":\"siren\"}},"
			+ "\"severity\":{\"name\":{\"en\":\"Severity\"},\"type\":\"slider\",\"properties\":{\"default\":1,\"interval\":1,\"range\":{\"start\":0,\"end\":3}}}}}]}]";

	@Test
	public void parseGivesHazardsEventsAndTheirSettings() {
		DisasterManager manager = new DisasterManager();
		manager.parse(new ByteArrayInputStream(JSON.getBytes(StandardCharsets.UTF_8)));

		Disaster flood = manager.getDisasterForEventId(2);
		// The name map holds "he", yet a lookup with "iw" is expected to return that entry.
		assertEquals("Shitafon", flood.getName("iw"));
		// The event has only an "en" name, so asking for "fr" is expected to fall back to the
		// English one.
		assertEquals("Flood warning", manager.getEventForDisaster(2, 2).getName("fr"));
		// Event 7 is not listed under hazard 2, so the pair lookup gives null rather than
		// throwing.
		assertNull(manager.getEventForDisaster(2, 7));

		DisasterConfiguration config = manager.getSettingsForDisasterEvent(2);
		// This is the config's own "default":false, separate from the defaults of its three
		// settings.
		assertEquals(false, config.getDefaultValue());
		assertTrue(config.getNotify().getProperties() instanceof BooleanConfigurationProperty);
		assertEquals(true, config.getNotify().getProperties().getDefaultValue());
		assertEquals("siren", config.getSound().getProperties().getDefaultValue());
		// The cast holds because severity's "type" is "slider", and the end of 3 comes from
		// "range":{"start":0,"end":3}.
		SliderConfigurationProperty slider = (SliderConfigurationProperty) config.getSeverity().getProperties();
		assertEquals(3, slider.getRange().getEnd());
	}
}
