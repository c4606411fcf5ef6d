package com.garmerex.arc.lib.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionHelper {

	public static boolean hasPermission(Context context, String permission) {
		// A null context counts as not holding the permission.
		return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the permission is held. Otherwise asks for it (the answer comes back to the
	 * activity's onRequestPermissionsResult under requestCode), showing the rationale first when
	 * one is given and the system asks for it, and returns false.
	 */
	public static boolean doPermissionCheck(Activity activity, String permission, int requestCode, String rationale) {
		if (hasPermission(activity, permission)) return true;
		// The toast does not wait for the user; the request is made straight after it.
		if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
		}
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		return false;
	}

	/**
	 * As above, with the answer going to the fragment's onRequestPermissionsResult.
	 */
	public static boolean doPermissionCheck(Fragment fragment, String permission, int requestCode, String rationale) {
		if (hasPermission(fragment.getContext(), permission)) return true;
		if (rationale != null && fragment.shouldShowRequestPermissionRationale(permission)) {
			Toast.makeText(fragment.getContext(), rationale, Toast.LENGTH_LONG).show();
		}
		// The answer goes to the fragment, not its activity, under the request code.
		fragment.requestPermissions(new String[]{permission}, requestCode);
		return false;
	}

	/**
	 * Asks for the notification permission where the system has one (Android 13 on).
	 */
	public static boolean ensureNotifications(Activity activity, int requestCode) {
		// Below Android 13 notifications need no runtime permission, so they count as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
		// No rationale is shown for this permission.
		return doPermissionCheck(activity, Manifest.permission.POST_NOTIFICATIONS, requestCode, null);
	}
}
