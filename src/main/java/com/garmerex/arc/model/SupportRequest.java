/*
 * Takes a snapshot of app, device and user details in the constructor and renders it as
 * pretty-printed JSON through toString. Every field is final and is read once from the Context,
 * Build constants, app singletons and shared preferences, so later changes to those sources are
 * not reflected. When the app's package info cannot be read, the version and package fields stay
 * null.
 */
package com.garmerex.arc.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.garmerex.alerts.model.User;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.util.DeviceUtils;
import com.garmerex.storm.ContentSettings;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garmerex.arc.hfa.R;

import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SupportRequest
{
	final User user;

	private final String appId;
	private final String appName;
	private final String device;
	private final String os;
	private final String pushToken;
	private final String deviceId;
	private final String legacyDeviceId;
	private final String secureId;

	private final Map<String, ?> preferences;
	private final Map<String, ?> devicePreferences;

	private final String versionName;
	private final String packageName;
	private final Long versionCode;

	public User getUser() {
		return user;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getDevice() {
		return device;
	}

	public String getOs() {
		return os;
	}

	public String getPushToken() {
		return pushToken;
	}

	public String getVersionName() {
		return versionName;
	}

	public Long getVersionCode() {
		return versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLegacyDeviceId() {
		return legacyDeviceId;
	}

	public String getSecureId() {
		return secureId;
	}

	public Map<String, ?> getPreferences() {
		return preferences;
	}

	public Map<String, ?> getDevicePreferences() {
		return devicePreferences;
	}

	public SupportRequest(Context context, User user)
	{
		this.user = user;
		this.appId = ContentSettings.getInstance().getAppId();
		this.appName = context.getString(R.string.app_name);
		this.device = Build.MANUFACTURER + " " + Build.MODEL;
		this.os = Build.VERSION.RELEASE;
		this.pushToken = AppConfiguration.getInstance().getSettingsManager().getPushToken(context);
		this.deviceId = DeviceUtils.getAndroidId(context);
		this.legacyDeviceId = DeviceUtils.getLegacyAndroidId(context);
		this.secureId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Both preference maps are captured whole, so every stored key and its value appear in the
		// JSON output.
		preferences = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		devicePreferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE).getAll();

		final PackageInfo info = getPackageInfo(context);
		if (info != null) {
			versionName = info.versionName;
			packageName = info.packageName;
			// getLongVersionCode exists only from API 28 (P); older releases fall back to the int
			// versionCode, boxed into a Long.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				versionCode = info.getLongVersionCode();
			} else {
				versionCode = Long.valueOf(info.versionCode);
			}
		} else {
			versionName = null;
			packageName = null;
			versionCode = null;
		}
	}

	// Any failure while looking up this app's own package is printed and turned into null, and the
	// constructor then leaves the three version fields null.
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString()
	{
		// Field names are written in snake_case, so legacyDeviceId becomes legacy_device_id. NaN
		// and infinite floats are written out instead of making Gson throw.
		Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.serializeSpecialFloatingPointValues()
				.setPrettyPrinting()
				.create();

		return gson.toJson(this);
	}
}
