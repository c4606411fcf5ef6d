/*
 * Edits and shares a household emergency plan made of five text fields. The fields are loaded from
 * the default shared preferences in onActivityCreated and written back on every onPause, so edits
 * survive without an explicit save. The share menu item builds a plain-text summary of the filled
 * fields and opens the system chooser. This class extends the platform android.app.Fragment,
 * unlike the other toolkit fragments.
 */
package com.garmerex.arc.hzd.toolkit.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

@Views.Injectable
public class MakePlanFragment extends Fragment
{
	/**
	 * Preference keys for the five fields. Their values are the stored keys (including the
	 * spelling "outside_neighnorhood"), so changing one strands any text saved under the old key.
	 */
	private final static String PREFS_OUTSIDE_HOME_MEETING_POINT = "outside_home";
	private final static String PREFS_OUTSIDE_NEIGHBORHOOD_MEETING_POINT = "outside_neighnorhood";
	private final static String PREFS_EVACUATION_POINT = "evac_point";
	private final static String PREFS_OUT_TOWN_CONTACT_NAME = "contact_name";
	private final static String PREFS_OUT_TOWN_CONTACT_NUMBER = "contact_number";

	@Views.InjectView(R.id.outside_home_meeting) private EditText mOutsideText;
	@Views.InjectView(R.id.outside_neighbourhood_meeting) private EditText mOutsideNeighborhood;
	@Views.InjectView(R.id.evacuation_point) private EditText mEvacuation;
	@Views.InjectView(R.id.out_town_contact_name) private EditText mContactName;
	@Views.InjectView(R.id.out_town_contact_number) private EditText mContactNumber;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.make_plan_view, container, false);
		Views.inject(this, v);

		LocalisationHelper.localise(v);

		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A null default leaves a field empty when nothing has been saved yet.
		mOutsideText.setText(p.getString(PREFS_OUTSIDE_HOME_MEETING_POINT, null));
		mOutsideNeighborhood.setText(p.getString(PREFS_OUTSIDE_NEIGHBORHOOD_MEETING_POINT, null));
		mEvacuation.setText(p.getString(PREFS_EVACUATION_POINT, null));
		mContactName.setText(p.getString(PREFS_OUT_TOWN_CONTACT_NAME, null));
		mContactNumber.setText(p.getString(PREFS_OUT_TOWN_CONTACT_NUMBER, null));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Inflates only into an empty menu, so a menu the host has already filled does not get a
		// second share item.
		if(menu.size() == 0)
			inflater.inflate(R.menu.menu_share, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_share)
		{
			// Only filled fields are listed, one per line. For example, an evacuation point of
			// "Town hall" plus a contact "Sam" with no number gives "<evac header>: Town hall",
			// then "<contact header>: Sam", then a blank line and the footer. The contact number
			// appears only when a name is filled.
			StringBuilder sb = new StringBuilder();

			if(mOutsideText.getText().length() > 0)
			{
				sb.append(String.format("%s: %s%n", LocalisationHelper.localise("_MAKEAPLAN_SECTION_HOUSEMEETING_HEADER"), mOutsideText.getText().toString()));
			}
			if(mOutsideNeighborhood.getText().length() > 0)
			{
				sb.append(String.format("%s: %s%n", LocalisationHelper.localise("_MAKEAPLAN_SECTION_NEIGHBOURHOODMEETING_HEADER"), mOutsideNeighborhood.getText().toString()));
			}
			if(mEvacuation.getText().length() > 0)
			{
				sb.append(String.format("%s: %s%n", LocalisationHelper.localise("_MAKEAPLAN_SECTION_EVACUATIONPOINT_HEADER"), mEvacuation.getText().toString()));
			}
			if(mContactName.getText().length() > 0)
			{
				sb.append(String.format("%s: %s", LocalisationHelper.localise("_MAKEAPLAN_SECTION_CONTACT_HEADER"), mContactName.getText().toString()));
				if(mContactNumber.getText().length() > 0)
				{
					sb.append(String.format(" (%s)%n", mContactNumber.getText().toString()));
				}
				else
				{
					sb.append('\n');
				}
			}

			// When no field is filled, the plan title stands in as the body so the share text is
			// not just the footer.
			if(sb.length() == 0)
				sb.append(LocalisationHelper.localise("_MAKEAPLAN_NAVIGATION_TITLE") + "\n");

			sb.append('\n').append(LocalisationHelper.localise("_MAKEPLAN_FOOTER"));

			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT, sb.toString());
			i.setType("text/plain");
			startActivity(Intent.createChooser(i, LocalisationHelper.localise("_SHELTER_DETAIL_SHARE_TITLE")));
		}

		// Returns the superclass result even after sharing, so the item is reported as not
		// consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Saves every field, empty ones included, so clearing a field also clears its stored
		// value. This runs on every pause, since a process killed in the background gets no
		// onDestroy.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		editor.putString(PREFS_OUTSIDE_HOME_MEETING_POINT, mOutsideText.getText().toString());
		editor.putString(PREFS_OUTSIDE_NEIGHBORHOOD_MEETING_POINT, mOutsideNeighborhood.getText().toString());
		editor.putString(PREFS_EVACUATION_POINT, mEvacuation.getText().toString());
		editor.putString(PREFS_OUT_TOWN_CONTACT_NAME, mContactName.getText().toString());
		editor.putString(PREFS_OUT_TOWN_CONTACT_NUMBER, mContactNumber.getText().toString());
		editor.apply();
	}
}
