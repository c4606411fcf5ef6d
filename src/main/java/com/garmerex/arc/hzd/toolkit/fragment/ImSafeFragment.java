/*
 * Lets the user send a short safety message through any app that accepts plain-text shares,
 * optionally with their current address appended. onActivityCreated lists the share targets as
 * tappable rows whose tag is their index in shareIntents; onClick maps a row back through
 * getShareIntentForView and then either shares at once or, when the location box is ticked and
 * checkLocationAccessibility passes, locates and reverse-geocodes through Bearing before calling
 * share. The box state and the message text persist in the default shared preferences under
 * "share_location" and "im_safe". A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroy, rechecks location access when providers change.
 */
package com.garmerex.arc.hzd.toolkit.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.AddressFormatter;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.view.UnRotatableProgressDialog;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

@Views.Injectable
public class ImSafeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Request code used for both permission requests in this class and matched in
	 * onRequestPermissionsResult.
	 */
	public static final int PERMISSION_REQUEST_LOCATION = 1;

	@Views.InjectView(R.id.message) private EditText message;

	@Views.InjectView(R.id.include_location) private CheckBox currentLocation;

	@Views.InjectView(R.id.app_container) private LinearLayout appContainer;

	/**
	 * A new receiver object is built on every onCreateView, but it is only registered when
	 * registeredReceiver is null.
	 */
	private BroadcastReceiver receiver;
	/**
	 * The receiver registered, non-null only while it is registered; onDestroy unregisters it.
	 */
	private BroadcastReceiver registeredReceiver;

	/**
	 * Activities that handle a plain-text ACTION_SEND, filled in onActivityCreated. Each row's tag
	 * is an index into this list, so the list must not be reordered or replaced once rows exist.
	 */
	private List<ResolveInfo> shareIntents = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.imsafe_view, container, false);
		Views.inject(this, v);

		LocalisationHelper.localise(v);

		// Register location services broadcast receiver
		IntentFilter f = new IntentFilter();
		f.addAction("android.location.PROVIDERS_CHANGED");
		// Runs whenever location providers toggle, so turning location services on or off re-runs
		// the permission and services check while sharing the location is ticked.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(currentLocation.isChecked()) checkLocationAccessibility();
			}
		};

		// If a view is recreated before onDestroy has run, the first receiver stays registered and
		// the new one is never registered, so only one is ever active.
		if(registeredReceiver == null)
		{
			getContext().registerReceiver(receiver, f);
			registeredReceiver = receiver;
		}

		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		// Checkbox listener catches when user enables location access
		currentLocation.setOnCheckedChangeListener(this);

		shareIntents = getActivity().getPackageManager().queryIntentActivities(i, 0);

		// The box starts ticked only if both the saved preference (default true) and fine-location
		// permission hold. For example, a preference of true without the permission gives an
		// unticked box.
		boolean shareLocation = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("share_location", true);
		shareLocation &= PermissionHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
		currentLocation.setChecked(shareLocation);

		message.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("im_safe", ""));

		// Keep the keyboard hidden when a saved message is already filled in
		if(!TextUtils.isEmpty(message.getText()))
		{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// index counts every resolved activity, including the skipped one, so each row's tag
		// equals its position in shareIntents.
		int index = 0;
		for(ResolveInfo info : shareIntents)
		{
			// Skip the Google Maps copy-to-clipboard share target
			if("com.google.android.apps.maps".equalsIgnoreCase(info.activityInfo.packageName) && "com.google.android.apps.gmm.sharing.SendTextToClipboardActivity".equalsIgnoreCase(info.activityInfo.name))
				{ index++; continue; }

			View v = LayoutInflater.from(getActivity()).inflate(R.layout.imsafe_app_stub, appContainer, false);
			((TextView)v.findViewById(R.id.title)).setText(info.loadLabel(getActivity().getPackageManager()));
			((ImageView)v.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(getActivity().getPackageManager()));
			v.findViewById(R.id.icon).setVisibility(View.VISIBLE);

			// Read back by getShareIntentForView when the row is tapped.
			v.setTag(index);
			v.setOnClickListener(this);

			appContainer.addView(v);

			index++;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == PERMISSION_REQUEST_LOCATION)
		{
			// An empty grantResults array, as on a cancelled request, counts as a denial. The box
			// is then unticked, and onCheckedChanged also stores false.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				checkLocationAccessibility(); // Will check services too
			}
			else
			{
				currentLocation.setChecked(false);
			}
		}
	}

	/**
	 * Shows a progress dialog and asks Bearing for a medium-accuracy fix, then reverse-geocodes
	 * it. Every path dismisses the dialog and calls share exactly once: a non-empty geocode result
	 * sends its first address; an empty or failed geocode falls back to the platform Geocoder; and
	 * a failed fix, or a fallback lookup with no result, sends an empty location string, which
	 * share reports as a failure.
	 */
	private void searchUserLocation(final ResolveInfo shareMethod)
	{
		final Context context = getActivity();
		final UnRotatableProgressDialog progress = new UnRotatableProgressDialog(getActivity());
		progress.setMessage(LocalisationHelper.localise("_IMSAFE_LOADINGINDICATOR_LOCATION"));
		progress.show(context);

		Bearing.with(context).locate()
				.accuracy(Accuracy.MEDIUM)
				.fallback(1, 30000)
				.cache(true, 600000)
				.listen(new LocationListener()
				{
					@Override
					public void onUpdate(Location location)
					{
						Bearing.with(context)
								.geocode(location)
								.listen(new GeocodingTask.Listener()
								{
									@Override
									public void onSuccess(List<Address> list)
									{
										// An empty geocoding result is handled as a failure.
										if(list != null && list.size() > 0)
										{
											progress.dismiss(getActivity());
											share(shareMethod, new AddressFormatter(list.get(0)).includeAllLines().build());
										}
										else onFailure();
									}

									@Override
									public void onFailure()
									{
										progress.dismiss(getActivity());
										// getAddressByLocation returns null both for no results
										// and for any exception, and either case sends the message
										// without a location.
										if(location != null && getAddressByLocation(location) != null)
											share(shareMethod, new AddressFormatter(getAddressByLocation(location)).includeAllLines().build());
										else
											share(shareMethod, "");
									}
								})
								.start();
					}

					@Override
					public void onFailure()
					{
						progress.dismiss(getActivity());
						share(shareMethod, "");
					}
				})
				.start();
	}

	@Override
	public void onClick(View v)
	{
		// Null when the tag is missing or out of range; getShareIntentForView has already shown
		// the error in that case.
		ResolveInfo shareMethod = getShareIntentForView(v);

		if(currentLocation.isChecked())
		{
			// When this returns false, nothing is sent on this tap. Either a permission request or
			// the settings dialog is now showing, and the user must tap a row again afterwards.
			// The analytics event below is sent in both cases.
			if(checkLocationAccessibility())
			{
				// Permission and location services are available, look up the location
				searchUserLocation(shareMethod);
			}

			AppConfiguration.getInstance().getAnalyticsManager().sendEvent("I'm Safe", "Send location on");
		}
		else
		{
			AppConfiguration.getInstance().getAnalyticsManager().sendEvent("I'm Safe", "Send location off");

			share(shareMethod, "");
		}
	}

	/**
	 * Formats the coordinates with %f in the default locale, giving six decimals. For example, a
	 * latitude of 51.5 becomes "51.500000". A null location sends the message without coordinates.
	 */
	private void share(ResolveInfo shareMethod, Location location)
	{
		if(location != null)
		{
			AppConfiguration.getInstance().getAnalyticsManager().sendEvent("I'm Safe", "Send Location");
			share(shareMethod, String.format(" Latitude: %f, Longitude: %f", location.getLatitude(), location.getLongitude()));
		}
		else
			share(shareMethod, "");
	}

	/**
	 * Builds the final text and sends it straight to the chosen activity through an explicit
	 * component, so no chooser appears. For example, "Home" with the location "1 Main St" and the
	 * box ticked becomes "Home.\nI'm at this location: 1 Main St" plus a space and the signature.
	 * If the box is ticked but the location is empty, the failure message is shown and the message
	 * is still sent.
	 */
	private void share(final ResolveInfo shareMethod, String locationString)
	{
		String message = this.message.getText().toString();

		if(message.isEmpty())
			message = LocalisationHelper.localise("_IMSAFE_NAVIGATION_TITLE");

		if(currentLocation.isChecked())
		{
			if(TextUtils.isEmpty(locationString))
			{
				ViewUtils.displayMessage(appContainer, LocalisationHelper.localise("_IMSAFE_LOCATION_FAILED"), true);
			}
			else
			{
				message += ".\nI'm at this location: " + locationString;
			}
		}

		String text = message + " " + LocalisationHelper.localise("_IMSAFE_MESSAGE_SIGNATURE");

		AppConfiguration.getInstance().getAnalyticsManager().sendEvent("I'm Safe", "Share");

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setClassName(shareMethod.activityInfo.packageName, shareMethod.activityInfo.name);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(i);
	}

	@Override
	public void onDestroyView()
	{
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Stores the text only when it is non-empty and differs from the saved value. Clearing the
		// field therefore keeps the old saved message, and it reappears next time.
		if(!TextUtils.isEmpty(this.message.getText().toString()) && !p.getString("im_safe", "").equals(this.message.getText().toString()))
		{
			AppConfiguration.getInstance().getAnalyticsManager().sendEvent("I'm Safe", "Edit");
			p.edit().putString("im_safe", this.message.getText().toString()).apply();
		}

		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Runs on every state change, including programmatic ones such as the setChecked(false)
		// after a denied permission.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("share_location", isChecked).apply();

		// Ticking the box without permission starts the request; the result arrives in
		// onRequestPermissionsResult.
		if(isChecked && !PermissionHelper.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION))
		{
			// Ask for location permissions
			PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_LOCATION, null);
		}
	}

	private Address getAddressByLocation(Location location)
	{
		try
		{
			Geocoder geoCoder = new Geocoder(getContext(), Locale.getDefault());
			// Asks for at most two results and uses the first. An empty list throws
			// IndexOutOfBoundsException, and the catch turns that into null, as it does for lookup
			// failures.
			List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);

			return addresses.get(0);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns true only when fine-location permission is granted and location services are on. It
	 * is called from the providers receiver, from onClick and after a granted permission. On
	 * false, it has already started a permission request or shown the settings dialog.
	 */
	private boolean checkLocationAccessibility()
	{
		if(!PermissionHelper.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION))
		{
			PermissionHelper.doPermissionCheck(this, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_LOCATION, null);
			// Nothing to do for this, we'll get a callback
			return false;
		}
		else
		{
			final Context context = getContext();
			if(!Bearing.isLocationServicesAvailable(context))
			{
				// Inform the user that they'll need to enable location services
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Location settings not enabled");
				builder.setMessage("Please enable location settings to share your location.");
				builder.setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Open location settings
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();

				return false;
			}
		}

		return true;
	}

	private ResolveInfo getShareIntentForView(View view)
	{
		// Views not built in onActivityCreated carry no tag.
		if(view.getTag() == null)
		{
			ViewUtils.displayMessage(appContainer, LocalisationHelper.localise("_IM_SAFE_SHARE_ERROR"), true);
			return null;
		}
		else
		{
			// Unboxes the Integer index set as the row's tag.
			int index = (int)view.getTag();

			if(index < shareIntents.size() && index >= 0)
			{
				return shareIntents.get(index);
			}
			else
			{
				ViewUtils.displayMessage(appContainer, LocalisationHelper.localise("_IM_SAFE_SHARE_ERROR"), true);
				return null;
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters only the receiver that was actually registered, and clears the field so a
		// second call does nothing.
		if(registeredReceiver != null)
		{
			getContext().unregisterReceiver(registeredReceiver);
			registeredReceiver = null;
		}
	}
}
