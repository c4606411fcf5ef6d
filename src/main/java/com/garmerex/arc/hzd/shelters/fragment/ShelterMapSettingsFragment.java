/*
 * Holds three settings in fields: the index of the chosen exclusive overlay and the people and
 * shelters switches. After recreation they come from saved state; otherwise they come from the
 * activity intent's extras, with defaults of 0, false and true. The two switches and a radio group
 * built from the overlay manager's exclusive overlays write into the fields. onCreate and every
 * change rewrite the activity's OK result with all three values.
 */
package com.garmerex.arc.hzd.shelters.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;

import java.util.List;

/**
 * Lets the user pick the map's one exclusive overlay and switch the people and shelters overlays.
 * Starts from the launching intent's "key_*" extras and keeps all three in the activity's result.
 */
public class ShelterMapSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener
{
	/**
	 * A position within the overlay manager's list of exclusive overlays, not a view id.
	 */
	private int selectedOverlayIndex;
	private boolean showingPeople;
	private boolean showingShelters;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getActivity().getIntent();
		// Saved state takes priority over the intent, so edits made before recreation are not
		// reset to the launch values.
		Bundle state = savedInstanceState != null ? savedInstanceState : (intent.getExtras() != null ? intent.getExtras() : new Bundle());
		selectedOverlayIndex = state.getInt(Constants.RESULT_KEY_SELECTED_OVERLAY_INDEX, 0);
		showingPeople = state.getBoolean(Constants.RESULT_KEY_IS_SHOWING_PEOPLE, false);
		showingShelters = state.getBoolean(Constants.RESULT_KEY_IS_SHOWING_SHELTERS, true);
		// The result is set at once, so leaving without touching anything still returns OK with
		// the starting values.
		saveResult();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.shelter_map_settings_view, container, false);

		CompoundButton people = view.findViewById(R.id.people_switch);
		people.setChecked(showingPeople);
		people.setOnCheckedChangeListener(this);

		CompoundButton shelters = view.findViewById(R.id.shelters_switch);
		shelters.setChecked(showingShelters);
		shelters.setOnCheckedChangeListener(this);

		// One radio button per exclusive overlay, in the manager's order, which the index refers to
		RadioGroup overlays = view.findViewById(R.id.overlay_group);
		List<MapOverlayAdapter> adapters = AppConfiguration.getInstance().getMapOverlayManager().getMutuallyExclusiveOverlays();
		// If the index lies outside the list, such as 3 with only two overlays, no button is
		// checked.
		for(int index = 0; index < adapters.size(); index++)
		{
			RadioButton button = new RadioButton(getContext());
			// The buttons are made in code, so each needs a generated id for check and for the
			// group's callback.
			button.setId(View.generateViewId());
			button.setText(LocalisationHelper.localise(adapters.get(index).getOverlayName()));
			overlays.addView(button);
			// The check happens before the group's listener is set at the end of the loop, so this
			// initial selection does not reach onCheckedChanged.
			if(index == selectedOverlayIndex)
			{
				overlays.check(button.getId());
			}
		}
		overlays.setOnCheckedChangeListener(this);

		LocalisationHelper.localise(view);

		return view;
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(Constants.RESULT_KEY_SELECTED_OVERLAY_INDEX, selectedOverlayIndex);
		outState.putBoolean(Constants.RESULT_KEY_IS_SHOWING_PEOPLE, showingPeople);
		outState.putBoolean(Constants.RESULT_KEY_IS_SHOWING_SHELTERS, showingShelters);
	}

	@Override public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// Any button other than the people switch is taken to be the shelters switch, and only
		// these two have this listener.
		if(button.getId() == R.id.people_switch)
		{
			showingPeople = isChecked;
		}
		else
		{
			showingShelters = isChecked;
		}
		saveResult();
	}

	@Override public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Turns the checked id back into a child position. That position equals the overlay index
		// because the buttons were added in list order.
		selectedOverlayIndex = group.indexOfChild(group.findViewById(checkedId));
		saveResult();
	}

	/**
	 * The result is kept current after every change, so up and back both return it.
	 */
	private void saveResult()
	{
		Intent data = new Intent();
		data.putExtra(Constants.RESULT_KEY_SELECTED_OVERLAY_INDEX, selectedOverlayIndex);
		data.putExtra(Constants.RESULT_KEY_IS_SHOWING_PEOPLE, showingPeople);
		data.putExtra(Constants.RESULT_KEY_IS_SHOWING_SHELTERS, showingShelters);
		getActivity().setResult(Activity.RESULT_OK, data);
	}
}
