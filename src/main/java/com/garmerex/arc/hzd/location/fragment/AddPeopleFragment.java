/*
 * Lets the user attach phone contacts to the location being set up, then hands control back to the
 * host, which must be an AddPeopleActivity. The contact list starts from the stored contacts and
 * grows with each result from the system contact picker. Opening the picker needs READ_CONTACTS,
 * and a grant that arrives under PERMISSION_REQUEST_CONTACT_PICKER reopens it.
 */
package com.garmerex.arc.hzd.location.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.AddPeopleActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.helper.PermissionHelper;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Add people to location
 */
@Views.Injectable
public class AddPeopleFragment extends Fragment
{
	// Add person using android contact picker
	public static final int REQUEST_ADD_CONTACT = 2;
	// Action button
	@Views.InjectView(R.id.finish)
	private Button finish;
	// Container for all the contacts
	@Views.InjectView(R.id.contact_container)
	private LinearLayout contactContainer;
	// Launch the contact picker
	public static final int PERMISSION_REQUEST_CONTACT_PICKER = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.add_people_view, container, false);
		// Injection fills contactContainer, which onActivityCreated and onActivityResult use, so
		// it must run before either.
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

		// Reads the title back, so it must come after setTitle above.
		AppConfiguration.getInstance().getAnalyticsManager().sendPage(getActivity().getTitle().toString());

		// Restore contacts from saved state
		ContactsHelper.populateContacts(contactContainer, null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode)
		{
			case PERMISSION_REQUEST_CONTACT_PICKER:
				// An empty result array counts as not granted; only the first entry is checked
				// because one permission is asked for.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					launchContactPicker();
					// The people map overlay is switched on only on this grant path, not when the
					// permission was already held.
					AppConfiguration.getInstance().getSettingsManager().enablePeopleMapOverlay(getActivity());
				}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or any other result code is ignored.
		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
				case REQUEST_ADD_CONTACT:
					// Get contact from picked contact
					ContactsHelper.handleAddContactResult("Location Set-Up", contactContainer, null, data);

					break;
			}
		}
	}

	/**
	 * When the user clicks the add contact button
	 *
	 * @param view Context
	 */
	@Views.OnClick
	public void onAddContactClick(View view)
	{
		launchContactPicker();
	}

	/**
	 * When the user clicks the action button
	 *
	 * @param view Context
	 */
	@Views.OnClick
	public void onFinishClick(View view)
	{
		((AddPeopleActivity)getActivity()).next();
	}

	/**
	 * Launch contact picker
	 */
	private void launchContactPicker()
	{
		// Request permission
		if(!PermissionHelper.doPermissionCheck(this, Manifest.permission.READ_CONTACTS, PERMISSION_REQUEST_CONTACT_PICKER, null))
		{
			// Without the permission the picker is not started here; a later grant reaches
			// onRequestPermissionsResult, which calls this method again.
			return;
		}

		// Picking from phone data returns a chosen phone row, handled in onActivityResult under
		// REQUEST_ADD_CONTACT.
		Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

		startActivityForResult(i, REQUEST_ADD_CONTACT);
	}
}
