package com.garmerex.arc.lib.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garmerex.arc.hzd.fragment.SimpleDialogFragment;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class DeviceUtils
{
	/**
	 * Generate a legacy android id for the current device.
	 * Please use DeviceUtils.getAndroidId() to generate new unique android ids.
	 * This method should only be used to generate a legacy android id based on previous id generation logic.
	 * @return The legacy android id.
	 */
	@Deprecated
	public static String getLegacyAndroidId( Context context )
	{
		// Output must stay identical to earlier ids built by this logic, so keep the inputs, their
		// order, the MD5 step and the suffix unchanged.
		String androidId;
		SharedPreferences p;
		androidId = Settings.Secure.getString( context.getContentResolver(),
				Settings.Secure.ANDROID_ID );

		if( androidId == null )
		{
			// Without an ANDROID_ID the value depends on the clock, so two calls then give
			// different ids.
			androidId = "NOID" + System.currentTimeMillis();
		}

		// Append the legacy device id stored in the shared preferences
		p = context.getSharedPreferences( "device_id", Context.MODE_PRIVATE );
		// An absent preference appends "", leaving the id unchanged.
		androidId += p.getString( "legacy_device_id", "" );

		// Hashes the android id using the MD5 algorithm
		try
		{
			MessageDigest digest = MessageDigest.getInstance(
					"MD5" );
			byte[] hash = digest.digest( androidId.getBytes() );
			// Base64.DEFAULT ends with a newline; the trim() on return removes it. '/' becomes '.'
			// so the id holds no path separator.
			androidId = Base64.encodeToString( hash,
					Base64.DEFAULT ).replace( '/', '.' );
		}
		catch( Exception ex )
		{
			// Fallback keeps the same Base64 shape but encodes the raw, unhashed id.
			androidId = Base64.encodeToString(
					androidId.getBytes(),
					Base64.DEFAULT ).replace( '/', '.' );
			ex.printStackTrace();
		}

		// App code - indicates the app that the stable ID is made for
		return androidId.trim() + "hurricaneLiveStormLiveAlerts".toLowerCase();
	}

	public static String getAndroidId( Context context )
	{
		String concatenatedId;
		String androidId;

		// Build fields are joined with no separator, so different splits of the same text give the
		// same input.
		concatenatedId = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;

		androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

		// Unlike the legacy method, this also treats an empty ANDROID_ID as missing.
		if ( TextUtils.isEmpty( androidId ) )
		{
			androidId = "NOID" + System.currentTimeMillis();
		}

		concatenatedId += androidId;

		// Append the device id stored in the shared preferences
		SharedPreferences p = context.getSharedPreferences( "device_id", Context.MODE_PRIVATE );
		concatenatedId += p.getString( "device_id", "" );

		// Hashes the android id using the SHA1 algorithm
		try
		{
			// On success this is 40 lowercase hex characters, since SHA-1 yields 20 bytes.
			concatenatedId = DeviceUtils.SHA1( concatenatedId );
		}
		catch( Exception ex )
		{
			concatenatedId = Base64.encodeToString(
					concatenatedId.getBytes(),
					Base64.DEFAULT ).replace( '/', '.' );
			ex.printStackTrace();
		}

		// App code - indicates the app that the stable ID is made for
		return ( concatenatedId + "hurricane" ).trim();
	}

	private static String convertToHex( byte[] data )
	{
		StringBuilder buf = new StringBuilder();
		for( byte b : data )
		{
			// The byte is sign-extended to int before the shift; masking with 0x0F keeps only the
			// high nibble, e.g. -91 (0xA5) gives 0xA.
			int halfByte = ( b >>> 4 ) & 0x0F;
			int two_halfs = 0;

			// Runs exactly twice: first the high nibble, then the low one, so 0xA5 becomes "a5".
			do
			{
				buf.append( ( 0 <= halfByte ) && ( halfByte <= 9 ) ? ( char ) ( '0' + halfByte ) : ( char ) ( 'a' + ( halfByte - 10 ) ) );
				halfByte = b & 0x0F;
			} while( two_halfs++ < 1 );
		}
		return buf.toString();
	}

	/**
	 * Used to generate a SHA1 hash
	 * @param concatenated The string to generate a hash from
	 * @return The hashed string
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public static String SHA1( String concatenated ) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest sha1Digest;
		sha1Digest = MessageDigest.getInstance( "SHA-1" );
		// The length in chars equals the byte count because ISO-8859-1 encodes each char as one
		// byte.
		sha1Digest.update( concatenated.getBytes( "iso-8859-1" ), 0, concatenated.length() );

		byte[] sha1Digested = sha1Digest.digest();
		return convertToHex( sha1Digested );
	}

	public static void showGASDialogIfThirdPartyScreenReaderIsActive( Context currentContext )
	{
		if ( currentContext == null )
		{
			return;
		}

		SharedPreferences sharedPreferences = currentContext.getSharedPreferences( "installGASPreference", Context.MODE_PRIVATE );
		AccessibilityManager am = ( AccessibilityManager ) currentContext.getSystemService( Context.ACCESSIBILITY_SERVICE );

		// Only an explicit false suppresses the dialog; a missing key shows it.
		if ( sharedPreferences.contains( "showGASReminder" ) && !sharedPreferences.getBoolean( "showGASReminder", true ) )
		{
			return;
		}

		if ( isGoogleTalkbackActive( am ) )
		{
			return;
		}

		// The context must be a FragmentActivity, and an AppCompatActivity for the show() call
		// below, or these casts throw ClassCastException.
		FragmentManager fragmentManager = ( ( FragmentActivity ) currentContext ).getSupportFragmentManager();

		// The tag check keeps a second dialog from stacking when this runs again while one is
		// showing.
		if ( ( am.isTouchExplorationEnabled() ) && ( fragmentManager.findFragmentByTag( "SimpleDialogFragment" ) == null ) )
		{
			SimpleDialogFragment dialog = SimpleDialogFragment.getInstance( 1, LocalisationHelper.localise(
					"_AAS_TITLE_ALERT_DIALOG" ), LocalisationHelper.localise(
					"_AAS_MESSAGE_ALERT_DIALOG" ), LocalisationHelper.localise(
					"_AAS_POSITIVE_OPTION_ALERT_DIALOG" ), LocalisationHelper.localise(
					"_AAS_NEGATIVE_OPTION_ALERT_DIALOG" ) );

			dialog.show( ( ( AppCompatActivity ) currentContext ).getSupportFragmentManager(), "SimpleDialogFragment" );
		}
	}

	private static boolean isGoogleTalkbackActive( AccessibilityManager am )
	{
		List< AccessibilityServiceInfo > accessibilityServices = am.getEnabledAccessibilityServiceList( AccessibilityServiceInfo.FEEDBACK_SPOKEN );
		for ( AccessibilityServiceInfo service : accessibilityServices )
		{
			// Matches on process name, so only services running in the TalkBack process count;
			// other spoken-feedback services do not.
			if ( "com.google.android.marvin.talkback".equals( service.getResolveInfo().serviceInfo.processName ) )
			{
				return true;
			}
		}
		return false;
	}
}
