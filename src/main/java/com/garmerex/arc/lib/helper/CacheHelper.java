/*
 * Stores alert lists and single alert details as serialised files in the app's files directory
 * through the configured file manager, and reads them back. One fixed file holds the full alert
 * list and another holds the active list. The details of each alert go in a file named by that
 * alert's id. Update methods overwrite the whole file. Loaders fall back to an empty list, or to
 * null for details, when nothing usable is found. clearAlertsCache deletes the two list files but
 * leaves the per-alert detail files in place.
 */
package com.garmerex.arc.lib.helper;

import android.content.Context;
import android.text.format.DateUtils;

import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.lib.AppConfiguration;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.List;

public class CacheHelper {

    /**
     * These names start with a slash because they are appended directly to the absolute path of
     * the files directory, which puts each file inside that directory.
     */
    private static final String ALL_ALERTS_CACHE_FILE_NAME = "/alerts";
    private static final String ACTIVE_ALERTS_CACHE_FILE_NAME = "/active_alerts";

    public static void clearAlertsCache(Context context) {
        String cachedFilename = context.getFilesDir().getAbsolutePath() + ALL_ALERTS_CACHE_FILE_NAME;
        AppConfiguration.getInstance().getFileManager().removeFile(cachedFilename);
        cachedFilename = context.getFilesDir().getAbsolutePath() + ACTIVE_ALERTS_CACHE_FILE_NAME;
        AppConfiguration.getInstance().getFileManager().removeFile(cachedFilename);
    }

    public static List<Alert> loadActiveAlertsCache(Context context) {
        return loadAlertsCache(context, ACTIVE_ALERTS_CACHE_FILE_NAME);
    }

    public static List<Alert> loadAlertsCache(Context context) {
        return loadAlertsCache(context, ALL_ALERTS_CACHE_FILE_NAME);
    }

    /**
     * The deserialised list is returned only when the file exists and deserialising gives a
     * non-null result. A missing file, a null result or any exception (recorded to Crashlytics)
     * gives Collections.emptyList(), which is immutable, so callers cannot add to it.
     */
    private static List<Alert> loadAlertsCache(Context context, String cacheFileName) {
        String cachedFilename = context.getFilesDir().getAbsolutePath() + cacheFileName;
        if (AppConfiguration.getInstance().getFileManager().fileExists(cachedFilename)) {
            try {
                // It is deserialised with the raw List.class, so the element types are not checked
                // here.
                List<Alert> alerts = SerialiseHelper.deserialize(AppConfiguration.getInstance().getFileManager().readFile(cachedFilename), List.class);
                if (alerts != null) {
                    return alerts;
                }
            } catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return Collections.emptyList();
    }

    public static Alert loadAlertDetailsCache(Context context, String alertId) {
        String cachedFilename = context.getFilesDir().getAbsolutePath() + "/" + alertId;
        // cached details are only used while less than an hour old
        if (AppConfiguration.getInstance().getFileManager().fileExists(cachedFilename) && AppConfiguration.getInstance().getFileManager().getFileAge(cachedFilename) < DateUtils.HOUR_IN_MILLIS) {
            // Unlike the list loaders, this read is not wrapped in try/catch, so a read or
            // deserialise failure reaches the caller.
            return SerialiseHelper.deserialize(AppConfiguration.getInstance().getFileManager().readFile(cachedFilename));
        }

        // Null means no usable cache: the file is missing or at least an hour old.
        return null;
    }

    public static void updateActiveAlertsCache(Context context, List<Alert> alerts) {
        String cachedFilename = context.getFilesDir().getAbsolutePath() + ACTIVE_ALERTS_CACHE_FILE_NAME;
        // writeFile replaces the whole file, so the active list saved last is the one
        // loadActiveAlertsCache returns.
        AppConfiguration.getInstance().getFileManager().writeFile(cachedFilename, SerialiseHelper.serialize(alerts));
    }

    public static void updateAlertsCache(Context context, List<Alert> alerts) {
        String cachedFilename = context.getFilesDir().getAbsolutePath() + ALL_ALERTS_CACHE_FILE_NAME;
        AppConfiguration.getInstance().getFileManager().writeFile(cachedFilename, SerialiseHelper.serialize(alerts));
    }

    public static void updateAlertDetailsCache(Context context, Alert alert) {
        // The path is built the same way as in loadAlertDetailsCache. A detail written here can be
        // read back for up to an hour after its file was last written.
        String cachedFilename = context.getFilesDir().getAbsolutePath() + "/" + alert.getId();
        AppConfiguration.getInstance().getFileManager().writeFile(cachedFilename, SerialiseHelper.serialize(alert));
    }

}
