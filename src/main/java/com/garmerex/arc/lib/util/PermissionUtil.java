package com.garmerex.arc.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil
{
	public interface PermissionAskListener
	{
		/*
		 * Callback for asking permission
		 */
		void onPermissionAsk();

		/*
		 * Callback when permission was previously denied
		 */
		void onPermissionPreviouslyDenied();

		/**
		 * Callback for permission disabled
		 */
		void onPermissionDisabled();

		/*
		 * Callback for permission granted
		 */
		void onPermissionGranted();
	}

	/*
	 * Checks the requested permission and prompts the user if required
	 *
	 * @param context Context of the calling activity
	 *
	 * @param permission The {@link android.Manifest.permission} being requested
	 * (e.g. {@link android.Manifest.permission#ACCESS_COARSE_LOCATION})
	 *
	 * @param listener The {@link com.garmerex.arc.lib.util.PermissionUtil.PermissionAskListener} which will provide the appropriate listener callback in response to the permission request
	 */
	public static void checkPermission( final Context context, final String permission, final PermissionAskListener listener )
	{
		// Any result other than PERMISSION_GRANTED, including denied, counts as needing to ask.
		if ( shouldAskPermission( context, permission ) )
		{
			// Missing preference defaults to true, so a permission never seen before is a first
			// ask.
			if ( isFirstTimeAskingPermission( context, permission ) )
			{
				// The flag is cleared before the callback, so even if the request is never shown
				// the next check takes the denied branches.
				PermissionUtil.firstTimeAskingPermission( context, permission, false );
				listener.onPermissionAsk();
			}
			else //previously denied, ask permission again
			{
				// Requires the context to be an Activity, otherwise this cast throws
				// ClassCastException.
				if ( ( ( Activity ) context ).shouldShowRequestPermissionRationale( permission ) )
				{
					listener.onPermissionPreviouslyDenied();
				}
				// 2. permission disabled
				else
				{
					// Reached when the rationale is not offered after an earlier ask, which this
					// code treats as the permission being disabled.
					listener.onPermissionDisabled();
				}
			}
		}
		else // previously granted
		{
			listener.onPermissionGranted();
		}
	}

	/*
	 * Returns true/false to indicate if a permission should be asked
	 *
	 * @param permission The {@link android.Manifest.permission} being requested
	 * (e.g. {@link android.Manifest.permission#ACCESS_COARSE_LOCATION})
	 */
	private static boolean shouldAskPermission( Context context, String permission )
	{
		return ( ActivityCompat.checkSelfPermission( context, permission ) != PackageManager.PERMISSION_GRANTED );
	}

	/*
	 * Stores the value whether a permission has already been asked
	 *
	 * @param context Context of the calling activity
	 *
	 * @param permission The {@link android.Manifest.permission} being requested
	 * (e.g. {@link android.Manifest.permission#ACCESS_COARSE_LOCATION})
	 *
	 * @param isFirstTimeAskingPermission Indicates value to store against the permission
	 */
	public static void firstTimeAskingPermission( Context context, String permission, boolean isFirstTimeAskingPermission )
	{
		// Stored under the permission string itself as the key, one entry per permission in
		// "permission_file".
		context.getSharedPreferences( "permission_file", Context.MODE_PRIVATE ).edit().putBoolean( permission, isFirstTimeAskingPermission ).apply();
	}

	/*
	 * Loads the value indicating whether a permission has already been asked
	 *
	 * @param context Context of the calling activity
	 *
	 * @param permission The {@link android.Manifest.permission} being requested
	 * (e.g. {@link android.Manifest.permission#ACCESS_COARSE_LOCATION})
	 */
	public static boolean isFirstTimeAskingPermission( Context context, String permission )
	{
		return context.getSharedPreferences( "permission_file", Context.MODE_PRIVATE ).getBoolean( permission, true );
	}
}
