// Stand-in for Google Analytics v4's HitBuilders (play-services-analytics): event and screen-view hits as plain maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps here use plain keys such as "type", "category" and "action", unlike the SDK, whose hits use
 * Measurement Protocol parameter keys.
 */
public final class HitBuilders {
	private HitBuilders() {
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<>();

		public EventBuilder(String category, String action) {
			hit.put("type", "event");
			hit.put("category", category);
			hit.put("action", action);
		}

		public EventBuilder setLabel(String label) {
			if (label != null) hit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(hit);
		}
	}

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<>();
			hit.put("type", "screenview");
			return hit;
		}
	}
}
