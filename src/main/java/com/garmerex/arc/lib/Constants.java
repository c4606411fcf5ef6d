/*
 * Holds the app's shared string keys for intent extras, fragment tags, shared preferences and
 * result bundles, plus a few fixed values and a static colour table. The only behaviour is in the
 * colour table, which a static initializer fills once when the class is first loaded and
 * getColours hands out. The keys are matched by their string value. Two constants with equal text
 * address the same slot, and changing a value breaks any reader or stored preference that still
 * uses the old text.
 */
package com.garmerex.arc.lib;

import android.graphics.Color;
import android.util.SparseArray;

/**
 * Suppresses the unused and weaker-access inspections for every member, so the IDE gives no hint
 * of which keys are still referenced.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Constants {

    public static final String EXTRA_SELECTED_TAB = "tab";

    // Shared preferences
    public static final String PREFS_SHARE_LOCATION = "share_location";
    public static final String PREFS_IM_SAFE_MESSAGE = "im_safe";
    public static final String PREFS_LOCALE = "locale";
    public static final String PREFS_LOCALE_STRING = "locale_string";

    public static final String ALERTS_RESPONSE_KEY = "active_alerts_list";

    public static final String MAP_FRAGMENT = "map";

    public static final String EXTRA_LNG = "lng";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_METERS = "radius_meters";
    public static final String EXTRA_MILES = "radius_miles";
    public static final String EXTRA_INFO = "notification_extra";

    public static final String EXTRA_OBJECT = "extra";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHELTER = "shelter";
    public static final String EXTRA_PERSON = "person";
    public static final String EXTRA_SHAKEMAP = "shakemap";
    public static final String EXTRA_DISASTER = "disaster";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_ALERT = "alert";
    public static final String EXTRA_INDEX_LOCATION = "location_index";

    public static final String EXTRA_TITLE_ALERT_DIALOG = "extraTitleAlertDialog";
    public static final String EXTRA_MESSAGE_ALERT_DIALOG = "extraMessageAlertDialog";
    public static final String EXTRA_POSITIVE_TEXT_ALERT_DIALOG = "extraPositiveTextAlertDialog";
    public static final String EXTRA_NEGATIVE_TEXT_ALERT_DIALOG = "extraNegativeTextAlertDialog";
    public static final String EXTRA_SIMPLE_DIALOG_ID = "extraSimpleDialogId";


    // Fragment Tags
    public static final String TAG_FRAGMENT = "current_fragment";
    // Holds "fragment", distinct from TAG_FRAGMENT's "current_fragment"; the two names look alike
    // but are not interchangeable keys.
    public static final String FRAGMENT_TAG = "fragment";

    public static final String CRITICAL_ALERT_SHARED_PREF = "critical_alert_shared_pref";
    public static final String CRITICAL_ALERT_NOTIFICATIONS = "critical_alert_notification";
    public static final String CRITICAL_ALERT_NOTICE_SEEN = "critical_alert_notice_seen";
    public static final String NICKNAME_DIALOG = "nickname_dialog";

    public static final String RESPONSE_ALERT_DETAIL = "alerts_detail";
    public static final String RESULT_LOCATION = "result_monitored_location";
    public static final String RESULT_KEY_IS_SHOWING_PEOPLE = "key_is_showing_people";
    public static final String RESULT_KEY_IS_SHOWING_SHELTERS = "key_is_showing_shelters";
    public static final String RESULT_KEY_SELECTED_OVERLAY_INDEX = "key_selected_overlay_index";

    public static final String EXTRA_KEY_ALERT_GROUP = "extra_key_alert_group";
    public static final String KEY_IS_FIRST_LOCATION = "is_first_location";

    // Its value is also written as a plain literal in AppIntentProvider, as the page name that
    // opens SettingsActivity, where this constant then marks the intent; changing the value here
    // alters only the extra key, not that page match.
    public static final String EXTRA_SWITCH_LANGUAGE = "language_switch";

    public static final String PAGE = "page_quiz";
    // Doubles as the view-type key that LegacyViewFactory maps to the What's New card holder, so
    // its value must match the type name looked up in that map.
    public static final String ID_WHATS_NEW_CARD = "whats_new";

    public static final String FILE_MANIFEST = "manifest.json";
    public static final String PERMISSION = "permission_file";

    public static final String BADGE_ID = "badge_id";

    // Fixed web address with its map position and layer switches built into the query string;
    // nothing in this class builds or alters it.
    public static final String WUNDERGROUND_SEVERE_WEATHER_LINK =
            "https://www.wunderground.com/wundermap?zoom=5&lat=37.80307138624724&lon=-90.50826873347978&wxstn=0&wxstnmode=tw&radar=0&radaropa=0.7&satellite=0&satelliteopa=0.8&insertHurricaneNameHere=false&goes16opa=&severe=1&severeopa=0.9&sst=0&sstopa=0.8&sstanom=0&sstanomopa=0.8&cam=0&fronts=0&hur=0&models=0&modelsmodel=ecmwf&modelsopa=0.8&modelstype=SURPRE&lightning=0&fire=0&fireopa=0.9&rep=0&surge=0&tor=0";

    // Meters in one international mile; multiply miles by it to get meters, so 5 miles gives 5 ×
    // 1609.344 = 8046.72 m, and divide meters by it to go back.
    public static final double MILES_TO_METERS_CONVERSION = 1609.344;

    public static final String ARG_KEY_SHOULD_FIND_AFFECTED_LOCATION = "should_find_affected_location";

    public static final String PREFERENCE_RATE_THIS_APP_COUNTER = "rate_app";
    public static final String PREFERENCE_DONT_RATE = "remind_rate_app";
    public static final String PREFERENCE_SHOULD_SHOW_DND = "dnd_bypassed";

    public static final String INSTALL_GOOGLE_ACCESSIBILITY_SUITE_PREFERENCE = "installGASPreference";
    public static final String SHOW_GOOGLE_ACCESSIBILITY_SUITE_REMINDER = "showGASReminder";

    public static final String GOOGLE_ACCESSIBILITY_SUITE_APP = "com.google.android.marvin.talkback";
    // Ends in "id=", so a package name such as GOOGLE_ACCESSIBILITY_SUITE_APP must be appended to
    // form a complete store details URI.
    public static final String GOOGLE_PLAY_URI = "market://details?id=";

    // Static and mutable, so one instance serves every caller for the life of the process; the
    // initial capacity of 10 is only a hint, and SparseArray grows to hold all 14 entries.
    private static SparseArray<Integer> colours = new SparseArray<>(10);

    static {
        // Color.rgb sets alpha to 255, so every entry is fully opaque. Keys 1, 12 and 13 share one
        // value and keys 3 and 6 share another, so a colour alone does not identify its key.
        colours.put(1, Color.rgb(7, 101, 17));
        colours.put(2, Color.rgb(4, 39, 161));
        colours.put(3, Color.rgb(110, 86, 42));
        colours.put(4, Color.rgb(4, 63, 169));
        colours.put(5, Color.rgb(231, 19, 36));
        colours.put(6, Color.rgb(110, 86, 42));
        colours.put(7, Color.rgb(5, 13, 203));
        colours.put(8, Color.rgb(173, 101, 0));
        colours.put(9, Color.rgb(202, 80, 0));
        colours.put(10, Color.rgb(0, 114, 208));
        colours.put(11, Color.rgb(89, 5, 6));
        colours.put(12, Color.rgb(7, 101, 17));
        colours.put(13, Color.rgb(7, 101, 17));
        colours.put(14, Color.rgb(152, 210, 244));
    }

    // Returns the shared instance, not a copy, so a put or remove by any caller changes the table
    // for all others; SparseArray.get returns null for a key outside 1 to 14, which throws if
    // unboxed straight to int.
    public static SparseArray<Integer> getColours() {
        return colours;
    }

}
