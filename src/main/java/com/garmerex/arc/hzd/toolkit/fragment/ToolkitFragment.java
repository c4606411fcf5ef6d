package com.garmerex.arc.hzd.toolkit.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.toolkit.ImSafeActivity;
import com.garmerex.arc.hzd.toolkit.MakePlanActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.sharedclasses.manager.AnalyticsManager;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.disastertoolkit.Alarm;
import com.garmerex.util.disastertoolkit.FlashLight;
import com.garmerex.util.disastertoolkit.ToolkitManager;

@Views.Injectable
public class ToolkitFragment extends Fragment implements FlashLight.Listener, Alarm.Listener
{
	@Views.InjectView(R.id.alarm) private CompoundButton alarmToggle;
	@Views.InjectView(R.id.flashlight) private CompoundButton flashlightToggle;
	@Views.InjectView(R.id.strobe) private CompoundButton strobeToggle;

	/**
	 * Read once when the fragment is constructed, so AppConfiguration must already be set up by
	 * then.
	 */
	private final AnalyticsManager analytics = AppConfiguration.getInstance().getAnalyticsManager();

	private final UiSettings uiSettings = AppConfiguration.getInstance().getStormUiSettings();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.toolkit_view, container, false);
		Views.inject(this, v);

		LocalisationHelper.localise(v);

		// Siren Alarm and First Aid Kit toolkit options are hidden
		v.findViewById(R.id.siren_container).setVisibility(View.GONE);
		v.findViewById(R.id.first_aid_container).setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before onStart asks the manager for its alarm and flashlight. It is given the
		// application context rather than the activity.
		ToolkitManager.getInstance().initialise(getActivity().getApplicationContext());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		analytics.sendEvent("Toolkit", "Toolkit");
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Listeners are removed in onStop, so the toggles are only updated while the screen is
		// started.
		ToolkitManager.getInstance().getAlarm().addListener(this);
		ToolkitManager.getInstance().getFlashLight().addListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		ToolkitManager.getInstance().getAlarm().removeListener(this);
		ToolkitManager.getInstance().getFlashLight().removeListener(this);
	}

	@Override
	public void onAlarmStateChanged(boolean playing)
	{
		alarmToggle.setChecked(playing);
	}

	@Override
	public void onFlashlightStateChanged(boolean strobing, boolean toggled)
	{
		strobeToggle.setChecked(strobing);
		// The flashlight toggle shows on only for a steady light. Strobing with the torch toggled
		// on gives strobe checked and flashlight unchecked; not strobing with it toggled on gives
		// flashlight checked.
		flashlightToggle.setChecked(!strobing && toggled);
	}

	private void displayFlashlightAlert()
	{
		new AlertDialog.Builder(getActivity())
				.setTitle(LocalisationHelper.localise("_TOOLKIT_FLASHLIGHT_ERROR_DIALOG_TITLE"))
				.setMessage(LocalisationHelper.localise("_TOOLKIT_FLASHLIGHT_ERROR_DIALOG_DESCRIPTION"))
				.setPositiveButton(LocalisationHelper.localise("_TOOLKIT_FLASHLIGHT_ERROR_DIALOG_CONFIRM"), null)
				.show();
	}

	@Views.OnClick
	public void onImsafeContainerClick(ViewGroup button)
	{
		analytics.sendEvent("Toolkit", "I'm safe");

		// Start ImSafeActivity
		Intent intent = new Intent(getActivity(), ImSafeActivity.class);
		startActivity(intent);
	}

	@Views.OnClick
	public void onFlashlightContainerClick(ViewGroup button)
	{
		// On a device without a usable flashlight, only the alert is shown and no state changes.
		if(!ToolkitManager.getInstance().getFlashLight().isAvailable())
		{
			displayFlashlightAlert();
			return;
		}
		else
		{
			// Strobe is stopped first, so the toggle acts on a steady light. isOn is read after
			// the toggle, so the event records the new state.
			ToolkitManager.getInstance().getFlashLight().turnOffStrobe();
			ToolkitManager.getInstance().getFlashLight().toggleFlash();

			if(ToolkitManager.getInstance().getFlashLight().isOn())
			{
				analytics.sendEvent("Toolkit", "Flashlight On");
			}
			else
			{
				analytics.sendEvent("Toolkit", "Flashlight Off");
			}
		}
	}

	@Views.OnClick
	public void onStrobeContainerClick(ViewGroup button)
	{
		if(!ToolkitManager.getInstance().getFlashLight().isAvailable())
		{
			displayFlashlightAlert();
			return;
		}
		else
		{
			ToolkitManager.getInstance().getFlashLight().toggleStrobe();

			// Reads the state after toggling, so the event reports the new strobe state.
			if(ToolkitManager.getInstance().getFlashLight().isStrobeOn())
			{
				analytics.sendEvent("Toolkit", "Strobe On");
			}
			else
			{
				analytics.sendEvent("Toolkit", "Strobe Off");
			}
		}
	}

	@Views.OnClick
	public void onAlarmContainerClick(ViewGroup button)
	{
		ToolkitManager.getInstance().getAlarm().togglePlay();

		// Read after togglePlay, so the event reflects the new alarm state.
		if(ToolkitManager.getInstance().getAlarm().isPlaying())
		{
			analytics.sendEvent("Toolkit", "Alarm On");
		}
		else
		{
			analytics.sendEvent("Toolkit", "Alarm Off");
		}
	}

	@Views.OnClick
	public void onFirstAidContainerClick(ViewGroup button)
	{
		// Opens an app page by URI through the Storm UI settings intent factory rather than
		// through a browser.
		startActivity(uiSettings.getIntentFactory().getIntentForPageUri(getActivity(), Uri.parse("cache://pages/1040284.json")));
	}

	@Views.OnClick
	public void onSirenContainerClick(ViewGroup button)
	{
		AppConfiguration.createOpeningLinkInBrowserToast(getContext());
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://s3.amazonaws.com/alerts.example/sounds/tornado_testalert.mp3")));
	}

	@Views.OnClick
	public void onMakePlanContainerClick(ViewGroup button)
	{
		analytics.sendEvent("Make a Plan", "Accessing");

		// Start MakePlanActivity
		Intent intent = new Intent(getActivity(), MakePlanActivity.class);
		startActivity(intent);
	}

	@Views.OnClick
	public void onWundergroundContainerClick(ViewGroup button)
	{
		// Shows the toast telling the user a browser is opening before the external URL is
		// launched.
		AppConfiguration.createOpeningLinkInBrowserToast(getContext());
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://i.wund.com/wxradio/index.html")));
	}

	@Views.OnClick public void onSevereWeatherContainerClick(ViewGroup button)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wunderground.com/wundermap?zoom=5&lat=37.80307138624724&lon=-90.50826873347978&wxstn=0&wxstnmode=tw&radar=0&radaropa=0.7&satellite=0&satelliteopa=0.8&insertHurricaneNameHere=false&goes16opa=&severe=1&severeopa=0.9&sst=0&sstopa=0.8&sstanom=0&sstanomopa=0.8&cam=0&fronts=0&hur=0&models=0&modelsmodel=ecmwf&modelsopa=0.8&modelstype=SURPRE&lightning=0&fire=0&fireopa=0.9&rep=0&surge=0&tor=0")));
	}
}
