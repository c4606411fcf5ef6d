/*
 * Sets up process-wide services at start-up: Firebase, an asynchronous security provider update,
 * Zendesk support with an anonymous identity, the alerts module, AppConfiguration and notification
 * channels, in that order. It also stores the files directory path and three image display option
 * sets in static fields; their getters return null until onCreate has run. The static helpers
 * return the part of a locale after its first underscore and look up Storm pages by name, either
 * to launch them or as fragment intents.
 */
package com.garmerex.arc.hzd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.NotificationChannel;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Locale;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

public class MainApplication extends Application{
	
	/** The alerts server; a setting so that runs can point the app at the replacement server. */
	public static String ALERTS_BASE_URL = "https://alerts.cubeapis.com/";

	private static String cachePath;
	
	private static DisplayImageOptions imageOptions;
	
	private static DisplayImageOptions contactImageOptions;
	private static DisplayImageOptions locationImageOptions;

	public static String getCachePath() {
		return cachePath;
	}

	public static DisplayImageOptions getContactImageOptions() {
		return contactImageOptions;
	}
	
	public static DisplayImageOptions getImageOptions() {
		return imageOptions;
	}
	
	public static DisplayImageOptions getLocationImageOptions(){
		return locationImageOptions;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// A no-op where FirebaseInitProvider already ran; hosts without content providers need it.
		FirebaseApp.initializeApp(this);

		// A failed install is only recorded and logged, and start-up continues.
		ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
			@Override
			public void onProviderInstalled() {
			}

			@Override
			public void onProviderInstallFailed(int i, Intent intent) {
				String errorMessage = "Google Play security provider could not be installed: " + i;

				FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMessage));
				Log.e("3SC", errorMessage);
			}
		});

		// The endpoint and credentials come from string resources.
		Zendesk.INSTANCE.init(this, getString(R.string.zendesk_url), getString(R.string.zendesk_app_id), getString(R.string.zendesk_auth));
		Zendesk.INSTANCE.setIdentity(new AnonymousIdentity());
		Support.INSTANCE.init(Zendesk.INSTANCE);
		
		/** Initialise the cache path */
		
		cachePath = getFilesDir().getAbsolutePath();
		//Setup the image cache
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true)
				.build();
		
		// Like imageOptions, but a contact icon stands in while loading, on failure and for an
		// empty URI.
		contactImageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_contact)
				.showImageForEmptyUri(R.drawable.ic_contact)
				.showImageOnLoading(R.drawable.ic_contact)
				.resetViewBeforeLoading(true)
				.build();
		
		// Copies imageOptions and then replaces its placeholders with the sky image.
		locationImageOptions = new DisplayImageOptions.Builder()
				.cloneFrom(getImageOptions())
				.extraForDownloader(false)
				.showImageOnFail(R.drawable.sky_clouds)
				.showImageForEmptyUri(R.drawable.sky_clouds)
				.showImageOnLoading(R.drawable.sky_clouds)
				.build();

		// Before AppConfiguration: restoring the user there may already call the alerts server.
		initialiseAlerts();

		AppConfiguration.getInstance().initialise(this);

		// The channel setup result is kept as "dnd_bypassed" in the default preferences.
		boolean channelBypassed = NotificationChannel.initialiseChannels(this);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("dnd_bypassed", channelBypassed).apply();
	}
	

	private void initialiseAlerts(){
		ModuleSettings.ALERTS_BASE_URL = ALERTS_BASE_URL;
		ModuleSettings.ALERTS_VERSION = "v1.1";
		// Sets the "StormId" header on a copy of the existing headers, so the other headers are
		// kept.
		AlertsAPIManager.CUSTOM_HEADERS = AlertsAPIManager.CUSTOM_HEADERS.newBuilder().set("StormId", "ARC_STORM-1-18").build();
		AlertsAPIManager.PAGE_COUNT = 50;
	}

	public static String getLocale(Context context) {
		final SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Only a stored value is lowercased; a value taken from the language manager keeps its
		// case.
		String locale = prefs.
				getString("locale", "").toLowerCase(Locale.US);
		if (TextUtils.isEmpty(locale)) {
			locale = LanguageSettings.getInstance().getLanguageManager().getLocale(context);
		}
		try {
			// For example, "en_us" gives "us". Without an underscore, index 1 throws, the error is
			// recorded and the whole locale string is returned.
			locale = locale.split("_")[1];
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return locale;
	}

	@Deprecated
	public static void launchNamedStormPage(Context context, String name) {
		if (context == null) {
			return;
		}
		// The flag stays false when the page name is unknown or no intent is made. Either case is
		// recorded and shown as a toast.
		boolean launched = false;
		UiSettings ui = AppConfiguration.getInstance().getStormUiSettings();
		PageDescriptor page = ui.getApp().findPageDescriptor(name);
		if (page != null && context != null) {
			Intent i = ui.getIntentFactory().getIntentForPageDescriptor(context, page);
			if (i != null) {
				context.startActivity(i);
				launched = true;
			}
		}
		if (!launched) {
			FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Could not find page with name " + name));
			Toast.makeText(context, "Could not load page", Toast.LENGTH_LONG).show();
		}
	}

	public static FragmentIntent getFragmentIntentFromStormPageName(String name) {
		UiSettings ui = AppConfiguration.getInstance().getStormUiSettings();
		PageDescriptor page = ui.getApp().findPageDescriptor(name);
		// A name that is not found passes a null descriptor straight to the intent factory.
		return ui.getIntentFactory().getFragmentIntentForPageDescriptor(page);
	}
}
