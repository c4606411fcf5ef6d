package com.garmerex.arc.hzd.location.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.AddPeopleActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.HashSet;

/**
 * Question to ask if user wants to add people to their location
 */
@Views.Injectable
public class AddPeopleQuestionFragment extends Fragment
{
	// Title of screen
	@Views.InjectView(R.id.title)
	private TextView title;
	// Short description of screen
	@Views.InjectView(R.id.description)
	private TextView description;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.add_people_question_view, container, false);
		Views.inject(this, view);

		LocalisationHelper.localise(view);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Set activity title
		getActivity().setTitle(LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_NAVIGATION_TITLE"));

		AppConfiguration.getInstance().getAnalyticsManager().sendPage(getActivity().getTitle().toString());

		// Create the location name from address
		String name = MonitoredLocationHelper.createLocationName(((AddPeopleActivity)getActivity()).getAddress());

		// Produces "<localised question> <name>?" from the address-derived name.
		title.setText(String.format("%s %s?", LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_TITLE"), name));

		// Produces "<localised description> <name>." from the same name.
		description.setText(String.format("%s %s.", LocalisationHelper.localise("_SETUP_LOCATION_ADDPEOPLEQUESTION_DESCRIPTION"), name));

		// Clear people
		ContactsHelper.saveContactsForLocation(getActivity(), null, new HashSet<String>(0));
	}

	/**
	 * When the user clicks the yes button
	 *
	 * @param view Context
	 */
	@Views.OnClick
	public void onYesClick(View view)
	{
		((AddPeopleActivity)getActivity()).next();
	}

	/**
	 * When the user clicks the no button
	 *
	 * @param view Context
	 */
	@Views.OnClick
	public void onNoClick(View view)
	{
		((AddPeopleActivity)getActivity()).finishAdd();
	}
}
