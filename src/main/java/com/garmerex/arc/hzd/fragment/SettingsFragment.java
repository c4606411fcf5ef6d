/*
 * Shows the app's settings screen. It fills preference summaries with version, device, user and
 * sync details, and sends clicks on preferences through onPreferenceClick to feedback, store,
 * language, server-sync and test-notification actions. The sync-time summary is refreshed whenever
 * a MonitoredLocationChangedEvent arrives on the bus, so the fragment registers with the bus when
 * it builds its preferences and unregisters in onDestroy. Accepting a language writes the locale
 * prefs and then calls restartApp. A hidden reset on the device ID row also ends in restartApp,
 * after wiping the user, several preference stores and the files directory. clearCache and
 * deleteRecursive remove stored content from disk.
 */
package com.garmerex.arc.hzd.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.arc.TestNotificationActivity;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.FeedbackHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.DeviceUtils;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.sharedclasses.SmartWatchDataLink;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.content.developer.lib.helper.DeveloperHelper;
import com.garmerex.storm.content.developer.lib.helper.PreferenceHelper;
import com.garmerex.storm.content.model.Manifest;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * PreferenceFragment to display/manage application settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Preference store behind this screen, assigned in onCreatePreferences; it holds the chosen
     * language code under "locale" and its display label under "locale_string".
     */
    private SharedPreferences prefs;
    /**
     * Taken from the app configuration in the constructor, so it is available before any
     * preference callback runs.
     */
    private UserManager userManager;

    /**
     * Counts taps on the device ID row. The reset branch checks it before incrementing, so the
     * reset runs on the sixth tap (values 0 to 5 seen in turn), and later taps push it past 5, so
     * it does not fire again for this instance.
     */
    private int counter = 0;

    /**
     * Index chosen in the language dialog: 0 is the automatic entry and n is the n-th manifest
     * language, which is localeMap index n - 1. It starts at -1 and is set again each time the
     * dialog is built.
     */
    private int selectedLocaleOption = -1;

    public SettingsFragment() {
        userManager = AppConfiguration.getInstance().getUserManager();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        AppConfiguration.getInstance().getAnalyticsManager().sendPage("Settings");
        // Needed so the @Subscribe method onMonitoredLocationChanged receives events; onDestroy
        // unregisters.
        BusHelper.getInstance().register(this);

        addPreferencesFromResource(R.xml.preferences);

        PreferenceHelper.wrapPreferences(this);
        prefs = getPreferenceManager().getSharedPreferences();

        String versionName = "";
        int versionCode = 0;

        // If the package lookup fails, versionName stays empty and versionCode stays 0, so the
        // version row reads " build 0".
        try {
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        findPreference("storm_version").setSummary("0.3.5-streaming");
        findPreference("version_number").setSummary(versionName + " build " + versionCode);

        // This separate store is where the reset handler below writes the current time in
        // milliseconds as text under the "device_id" key.
        SharedPreferences android_id_sharedPref = getContext().getSharedPreferences("device_id", Context.MODE_PRIVATE);

        String android_id_date = android_id_sharedPref.getString("device_id", "");
        //Only populate and display the timestamp if it exists
        if (!TextUtils.isEmpty(android_id_date)) {
            try {
                // The stored text is read as epoch milliseconds and formatted with default flags;
                // if parsing fails, the raw stored text is kept and still shown.
                long android_id_date_long = Long.parseLong(android_id_date);
                android_id_date = DateUtils.formatDateTime(getContext(), android_id_date_long, 0);
            } catch (Exception e) {
                Log.e("3SC", e.getMessage(), e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Wrapped as " (value)" so it can be appended directly after the ID. When nothing is
            // stored, the empty string adds nothing to the summary.
            android_id_date = String.format(" (%s)", android_id_date);
        }
        findPreference("device_id").setSummary(DeviceUtils.getAndroidId(getContext()) + android_id_date);
        findPreference("legacy_device_id").setSummary(DeviceUtils.getLegacyAndroidId(getContext()));

        //Grab user ID
        findPreference("user_id").setSummary(userManager.getUser().getId());

        // Shows the saved label of the chosen language, or the localised automatic label when none
        // is stored; the accept handler removes the label when automatic is picked.
        findPreference("locale").setSummary(prefs.getString("locale_string", LocalisationHelper.localise("_SETTINGS_LANGUAGE_AUTOMATIC")));

        // Fills the sync_timestamp row now; later changes arrive through
        // onMonitoredLocationChanged.
        updateLastSyncTimeSummary();

        //Set preference click handler
        findPreference("server_sync_pull").setOnPreferenceClickListener(this);
        findPreference("server_sync_push").setOnPreferenceClickListener(this);
        findPreference("send_info").setOnPreferenceClickListener(this);
        findPreference("visit_play").setOnPreferenceClickListener(this);
        findPreference("locale").setOnPreferenceClickListener(this);

        Preference notificationTest = findPreference("notification_test");
        // The test row is shown only in developer mode, but its click handler is attached either
        // way.
        notificationTest.setVisible(DeveloperHelper.isInDeveloperMode(getContext()));
        notificationTest.setOnPreferenceClickListener(this);

        // When the fragment is opened with a "language_switch" argument, the language dialog is
        // shown straight away by running the same path as a tap on the locale row.
        if (getArguments() != null && getArguments().containsKey("language_switch")) {
            AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Language Switching", "Change");
            onPreferenceClick(findPreference("locale"));
        }

        findPreference("device_id").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Sixth tap only. This clears the user, badges and contacts, writes new ID
                // timestamps, deletes the messaging token, removes user and internal files, tells
                // the watch link to delete the account, and restarts the app.
                if (counter == 5) {
                    //Reset user
                    AppConfiguration.getInstance().getUserManager().setUser(new User());

                    //Reset Badges
                    getContext().getSharedPreferences("badges", Context.MODE_PRIVATE).edit().clear().apply();

                    //Reset Contacts
                    getContext().getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().clear().apply();

                    //Generate a new Android ID
                    getContext().getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().putString("device_id", Long.toString(System.currentTimeMillis())).putString("legacy_device_id", Long.toString(System.currentTimeMillis())).apply();

                    //Reset FCM Token
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on AsyncTask's executor, so the rest of the reset carries on
                            // without waiting for the token deletion to finish.
                            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                                // A task that completed with a failure is logged and recorded.
                                if (!task.isSuccessful()) {
                                    Log.e("3SC", task.getException().getMessage(), task.getException());
                                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                                }
                            });
                        }
                    });

                    // The user file named by the user manager is removed first; the whole files
                    // directory is then deleted below.
                    AppConfiguration.getInstance().getFileManager().removeFile(userManager.getUserFilePath());

                    // deleteRecursive deletes the files directory itself as well as everything in
                    // it.
                    deleteRecursive(getContext().getFilesDir());

                    // Summaries are read again from DeviceUtils after the new values were written,
                    // this time without the bracketed date shown at start-up.
                    findPreference("device_id").setSummary(DeviceUtils.getAndroidId(getContext()));
                    findPreference("legacy_device_id").setSummary(DeviceUtils.getLegacyAndroidId(getContext()));

                    (new SmartWatchDataLink("/delete_account", "", getContext())).start();

                    // The message is queued just before restartApp finishes the hosting activity.
                    ViewUtils.displayMessage(getView(), "New device ID and user was created ", false);

                    restartApp();
                }

                counter++;

                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        BusHelper.getInstance().register(this);
    }

    /**
     * Removes all locally cached content
     */
    public void clearCache() {
        // Every target is resolved against the content storage path. An entry that does not exist
        // is passed over, because File.delete on a missing path just returns false.
        String storagePath = ContentSettings.getInstance().getStoragePath();
        //Delete all the subdirectories in content's folder
        deleteRecursive(new File(storagePath, "pages/"));
        deleteRecursive(new File(storagePath, "data/"));
        deleteRecursive(new File(storagePath, "content/"));
        deleteRecursive(new File(storagePath, "languages/"));

        //Finally remove the generated app.json & manifest.json files
        deleteRecursive(new File(storagePath, "app.json"));
        deleteRecursive(new File(storagePath, "manifest.json"));
    }

    /**
     * Recursively delete a File or Directory.
     *
     * @param fileOrDirectory The file or directory to delete
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before the directory itself because File.delete fails on a
        // non-empty directory.
        if (fileOrDirectory.isDirectory() == true) {
            //Get children files
            File[] fileList = fileOrDirectory.listFiles();

            // listFiles returns null on an I/O error; only the directory delete is then attempted.
            if (fileList != null) {
                //Delete each file
                for (File file : fileList) {
                    deleteRecursive(file);
                }
            }

            //Delete directory
            fileOrDirectory.delete();
        } else {
            //Delete file
            fileOrDirectory.delete();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops bus delivery once the fragment is destroyed, matching the registration made when
        // the preferences were built.
        BusHelper.getInstance().unregister(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys are compared in order. send_info, visit_play, report_bug and notification_test
        // return true. locale, server_sync_pull and server_sync_push show a dialog and then fall
        // through to return false, as does any other key.
        if (preference.getKey().equals("send_info")) {
            FeedbackHelper.launchFeedbackOrMessage(requireActivity(), getView(), userManager.getUser());
            return true;
        } else if (preference.getKey().equals("visit_play")) {
            AppConfiguration.createOpeningLinkInBrowserToast(getContext());
            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
            startActivity(playIntent);
            return true;
        } else if (preference.getKey().equals("report_bug")) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"bugs@reports.example"});
            // The subject carries the content app ID, giving "ARC <appId>: Bug report".
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ARC " + ContentSettings.getInstance().getAppId() + ": Bug report");

            startActivity(Intent.createChooser(emailIntent, "Send via"));
            return true;
        } else if (preference.getKey().equals("locale")) {
            // The language list comes from the cached manifest; when no manifest can be built,
            // nothing is shown.
            Manifest manifest = ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json"));

            if (manifest != null) {
                //Make a list for both
                final ArrayList<Locale> localeMap = new ArrayList<>(manifest.getLanguages().size());
                // One extra slot is reserved because entry 0 of the display list is the automatic
                // option, so display index n maps to localeMap index n - 1.
                final ArrayList<String> localeList = new ArrayList<>(manifest.getLanguages().size() + 1);

                //Add the auto to the top of the list
                localeList.add(LocalisationHelper.localise("_SETTINGS_LANGUAGE_AUTOMATIC"));

                //Let's try and work out what we're already set to
                final String oldLocale = prefs.getString("locale", "");
                int selectedIndex = 0;

                //Start from the automatic option so a choice left from a cancelled dialog is not applied
                selectedLocaleOption = 0;

                int t = 0;

                for (Manifest.FileDescriptor fileDescriptor : manifest.getLanguages()) {
                    // The source name loses ".json" and is split on "_": the first part becomes
                    // the country and the second the language. Example: "US_en.json" gives
                    // Locale("en", "US"), whose code "US_en" is compared against the stored value.
                    final String[] parts = fileDescriptor.getSrc().replace(".json", "").split("_");

                    Locale locale = new Locale(parts[1], parts[0]);

                    //Add locale to the list arrays
                    localeMap.add(locale);
                    // Each label shows the country and language names in that locale's own
                    // language.
                    localeList.add(locale.getDisplayCountry(locale) + " - " + locale.getDisplayLanguage(locale));

                    //Check if current pref is selected
                    if (oldLocale.equals(locale.getCountry() + "_" + locale.getLanguage())) {
                        // Adding 1 skips the automatic entry at the top of the display list.
                        selectedIndex = t + 1;
                        selectedLocaleOption = selectedIndex;
                    }

                    t++;
                }

                //Show dialog
                new AlertDialog.Builder(getActivity()).setTitle(LocalisationHelper.localise("_LANGUAGESWITCH_NAVIGATION_TITLE"))
                                                      .setSingleChoiceItems(localeList.toArray(new String[localeList.size()]), selectedIndex, new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which) {
                                                              // Only records the tapped row; nothing is saved
                                                              // until the accept button is pressed.
                                                              selectedLocaleOption = which;
                                                          }
                                                      })
                                                      .setPositiveButton(LocalisationHelper.localise("_LANGUAGESWITCH_NAVIGATION_BUTTON_ACCEPT"), new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which) {
                                                              //Work out which one has been selected
                                                              SharedPreferences.Editor prefsEditor = prefs.edit();

                                                              //If index is negative then remove pref which means automatic
                                                              if ((selectedLocaleOption - 1) < 0) {
                                                                  // Reached for index 0, the automatic entry. Removing
                                                                  // both keys makes the locale row fall back to the
                                                                  // automatic label.
                                                                  AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Language Switching", "Switch to automatic");
                                                                  prefsEditor.remove("locale");
                                                                  prefsEditor.remove("locale_string");
                                                              } else {
                                                                  AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Language Switching", "Switch to " + localeMap.get(selectedLocaleOption - 1).getLanguage());
                                                                  // Example: choosing display index 2 stores the code
                                                                  // of localeMap entry 1, such as "US_en", and
                                                                  // localeList entry 2 as the label. Saving is
                                                                  // followed by a new default language and a restart.
                                                                  prefsEditor.putString("locale", localeMap.get(selectedLocaleOption - 1).getCountry() + "_" + localeMap.get(selectedLocaleOption - 1).getLanguage());
                                                                  prefsEditor.putString("locale_string", localeList.get(selectedLocaleOption));
                                                              }

                                                              //Save pref
                                                              prefsEditor.apply();

                                                              //Get the language uri
                                                              Uri languageUri = AppConfiguration.getInstance().getLanguageUri(getActivity());

                                                              //Set the default language
                                                              LanguageSettings.getInstance().setDefaultLanguage(getActivity(), languageUri);

                                                              //Restart the app so the new language is applied
                                                              restartApp();
                                                          }
                                                      }).setNegativeButton(LocalisationHelper.localise("_LANGUAGESWITCH_NAVIGATION_BUTTON_CANCEL"), null).show();

            }
        } else if (preference.getKey().equals("server_sync_pull")) {
            // Display a confirmation dialog
            AlertDialog dialog = (new AlertDialog.Builder(getActivity())).setTitle("Pull from server?")
                                                                         .setMessage("This will overwrite your account data current in the app.")
                                                                         .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                             public void onClick(DialogInterface dialog, int which) {
                                                                                 // Runs only after confirmation, since pulling
                                                                                 // overwrites the locations stored in the app.
                                                                                 pullFromServer();
                                                                             }
                                                                         })
                                                                         .setNegativeButton(android.R.string.no, null)
                                                                         .create();
            dialog.show();
        } else if (preference.getKey().equals("server_sync_push")) {
            // Display a confirmation dialog
            AlertDialog dialog = (new AlertDialog.Builder(getActivity())).setTitle("Push to server?")
                                                                         .setMessage("This will overwrite your account data on the server.")
                                                                         .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                             public void onClick(DialogInterface dialog, int which) {
                                                                                 // Runs only after confirmation, since pushing
                                                                                 // overwrites the account data on the server.
                                                                                 pushToServer();
                                                                             }
                                                                         })
                                                                         .setNegativeButton(android.R.string.no, null)
                                                                         .create();
            dialog.show();
        } else if (preference.getKey().equals("notification_test")) {
            // Opens the test activity; the row is visible only in developer mode.
            startActivity(new Intent(getContext(), TestNotificationActivity.class));
            return true;
        }

        return false;
    }

    @Subscribe
    public void onMonitoredLocationChanged(MonitoredLocationChangedEvent event) {
        // Bus delivery of a location change refreshes the sync row so it reflects the new sync
        // state.
        updateLastSyncTimeSummary();
    }

    private void updateLastSyncTimeSummary() {
        String timeSyncedSummary = "";

        // A marker is appended while the manager reports that locations are not synced with the
        // server.
        if (!userManager.areLocationsSyncedWithServer()) {
            timeSyncedSummary = " (sync required)";
        }

        // The last-sync value is read as epoch milliseconds and shown through Date.toString,
        // followed by the optional marker.
        findPreference("sync_timestamp").setSummary((new Date(userManager.getLocationsLastSynced())) + timeSyncedSummary);
    }

    /**
     * Used to pull location data from the API, overwriting the locally stored locations.
     */
    private void pullFromServer() {
        // Built here but shown only when the manager signals that retrieval has started, and
        // dismissed when it finishes; touching outside does not cancel it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Syncing...");

        userManager.restoreFromServer(new UserManager.RetrieveUserHandler() {
            @Override
            public void onUserRetrievalStart() {
                progressDialog.show();
            }

            // Per-location progress is not shown; only the overall result is used.
            @Override
            public void onUserLocationTaskFinished(int successCount, int failureCount, MonitoredLocation location) {
            }

            @Override
            public void onUserRetrievalFinished(boolean failed, UserManager.RegistrationType registrationType) {
                progressDialog.dismiss();

                // Only a failure is reported; success just closes the progress dialog.
                if (failed) {
                    ViewUtils.displayMessage(getView(), "Could not retrieve data from server. Please check your connection.", false);
                }
            }
        });
    }

    /**
     * Used to forcibly push location data to the API, overwriting existing server data.
     */
    private void pushToServer() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Sending...");
        // Shown straight away, unlike the pull dialog, and closed by the first location-task
        // callback.
        progressDialog.show();

        // Called with null as the first argument and LOCATION_UPDATED as the status to send. The
        // callback closes the dialog and reports an error only for LOCATION_FAILED.
        userManager.syncToServer(null, new UserManager.RegisterLocationHandler() {
            @Override
            public void onUserLocationTaskFinished(int status, int successCount, MonitoredLocation location) {
                progressDialog.dismiss();
                if (status == UserManager.RegisterLocationHandler.LOCATION_FAILED) {
                    ViewUtils.displayMessage(getView(), "Could not send data to server.", false);
                }

            }
        }, UserManager.RegisterLocationHandler.LOCATION_UPDATED);

    }

    /**
     * Restarts the application
     */
    private void restartApp() {
        // Looks up this package's launch intent. CLEAR_TASK together with NEW_TASK replaces the
        // current task with a fresh one. If there is no launch intent, the activity is still
        // finished.
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());

        if (mStartActivity != null) {
            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mStartActivity);
        }

        //Explicitly finish activity so restart works
        getActivity().finish();
    }
}
