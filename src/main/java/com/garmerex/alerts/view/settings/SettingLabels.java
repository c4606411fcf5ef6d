package com.garmerex.alerts.view.settings;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;

import java.util.Map;

/**
 * The label of a setting in the app's language, else in English, else the first one given.
 */
class SettingLabels {
    static String nameOf(DisasterEventConfiguration configuration) {
        Map<String, String> names = configuration == null ? null : configuration.getName();
        if (names == null || names.isEmpty()) {
            return "";
        }
        // With no locale set, only English and then the first entry are tried.
        String language = ModuleSettings.LOCALE != null ? ModuleSettings.LOCALE.getLanguage() : "en";
        if (names.containsKey(language)) return names.get(language);
        if (names.containsKey("en")) return names.get("en");
        // Neither language is present, so the first entry in the map's own iteration order is
        // used.
        return names.values().iterator().next();
    }
}
