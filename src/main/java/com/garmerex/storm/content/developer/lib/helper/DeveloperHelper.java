package com.garmerex.storm.content.developer.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.developer.lib.content.ContentUpdateDiagnosticsLogger;
import com.garmerex.storm.content.lib.Environment;

import timber.log.Timber;

/**
 * Developer mode: the app reads the content under test and logs each content update.
 * login() is a plain stand-in for the content system's sign-in, which this project cannot reach:
 * it issues a local token that is valid for a day.
 */
public class DeveloperHelper {
    /**
     * Also the key of the switch PreferenceHelper adds, so both use one stored boolean.
     */
    public static final String KEY_DEVELOPER_MODE = "developer_mode";
    private static final String KEY_TOKEN_EXPIRY = "developer_token_expiry";
    /**
     * A day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long TOKEN_LIFETIME = 24L * 60 * 60 * 1000;
    private static final Timber.Tree DIAGNOSTICS = new Timber.DebugTree();

    public interface SimpleCallback {
        void callback(Context context);
    }

    public static Timber.Tree diagnostics() {
        return DIAGNOSTICS;
    }

    public static boolean isInDeveloperMode(Context context) {
        return prefs(context).getBoolean(KEY_DEVELOPER_MODE, false);
    }

    public static boolean isDeveloperTokenValid(Context context) {
        // A missing expiry reads as 0, which is always in the past, so no token means invalid.
        return prefs(context).getLong(KEY_TOKEN_EXPIRY, 0) > System.currentTimeMillis();
    }

    public static void login(Activity activity, SimpleCallback callback) {
        // apply() writes to disk in the background but updates the in-memory value at once, so the
        // callback already sees a valid token.
        prefs(activity).edit().putLong(KEY_TOKEN_EXPIRY, System.currentTimeMillis() + TOKEN_LIFETIME).apply();
        callback.callback(activity);
    }

    /** In developer mode, points the settings at the test content and logs its updates. */
    public static void wrapSettings(Context context, ContentSettings settings) {
        // Read only at this call; flipping the switch later has no effect until this runs again.
        if (!isInDeveloperMode(context)) return;
        // Changes the environment on settings that are already built.
        settings.setContentEnvironment(Environment.TEST);
        ContentUpdateDiagnosticsLogger.install(settings);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
