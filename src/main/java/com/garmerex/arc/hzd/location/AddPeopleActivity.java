/*
 * Runs the steps for adding a monitored place: a question fragment, then a people fragment, then a
 * finish fragment, each built from the launch intent's extras and swapped into one holder. next()
 * moves from the question step to the people step, and from the people step to finishAdd(). Hosted
 * fragments read the address and radius through the getters. addLocationToAPI registers the held
 * address once, and the resulting location is written to the saved state so a recreated screen
 * returns it instead of registering again.
 */
package com.garmerex.arc.hzd.location;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.fragment.AddLocationFinishFragment;
import com.garmerex.arc.hzd.location.fragment.AddPeopleFragment;
import com.garmerex.arc.hzd.location.fragment.AddPeopleQuestionFragment;
import com.garmerex.arc.hzd.signup.fragment.AddFirstLocationFinishFragment;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;

import java.util.Set;

@Views.Injectable
public class AddPeopleActivity extends AppCompatActivity
{
	@Views.InjectView(R.id.fragment_holder) private FrameLayout frameLayout;
	@Views.InjectView(R.id.cancel) private View cancel;
	private Address address;
	private int radiusMiles;
	private ProgressDialog progress;
	/**
	 * Null until addLocationToAPI registers the place, or restored in onCreate from the saved
	 * bundle; being non-null is what stops a second registration.
	 */
	private MonitoredLocation location;
	private final UserManager userManager;

	public Address getAddress()
	{
		return address;
	}

	public int getRadiusMiles()
	{
		return radiusMiles;
	}

	public AddPeopleActivity()
	{
		userManager = AppConfiguration.getInstance().getUserManager();
	}


	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_people_holder);
		LocalisationHelper.localise(this);
		Views.inject(this);

		// getExtras() is dereferenced directly here and on the next line, so the launching intent
		// must carry extras, including an "address" entry.
		address = (Address) getIntent().getExtras().get("address");
		radiusMiles = getIntent().getExtras().getInt("radius_miles", getResources().getInteger(R.integer.location_default_radius_miles));
		location = savedInstanceState != null ? (MonitoredLocation)savedInstanceState.getSerializable("location") : null;

		// The question fragment is added only on a fresh start; after recreation the fragment
		// manager restores whichever step was showing.
		if(savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_holder, Fragment.instantiate(this, AddPeopleQuestionFragment.class.getName(), getIntent().getExtras())).commit();
		}

	}

		public void next()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		if(fragment instanceof AddPeopleQuestionFragment)
		{
			// A people fragment already known under the "people" tag is reused, otherwise a new
			// one gets the launch extras; either way it goes in under that tag so a later lookup
			// finds it.
			fragment = getSupportFragmentManager().findFragmentByTag("people");
			if(fragment == null)
			{
				fragment = Fragment.instantiate(this, AddPeopleFragment.class.getName(), getIntent().getExtras());
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment, "people").commit();
		}
		else if(fragment instanceof AddPeopleFragment)
		{
			// From the people step the flow ends here; any other fragment in the holder makes
			// next() do nothing.
			finishAdd();
		}
	}

	public void finishAdd()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("result");
		if(fragment == null)
		{
			// The "is_first_location" extra, false when absent, picks the sign-up finish fragment
			// over the ordinary one; a fragment already tagged "result" is reused as it is.
			if(getIntent().getBooleanExtra("is_first_location", false))
			{
				fragment = Fragment.instantiate(this, AddFirstLocationFinishFragment.class.getName(), getIntent().getExtras());
			}
			else
			{
				fragment = Fragment.instantiate(this, AddLocationFinishFragment.class.getName(), getIntent().getExtras());
			}
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment, "result").commit();

		// With the result shown, the cancel view is hidden, so onCancelClick can no longer replace
		// the result with RESULT_CANCELED.
		cancel.setVisibility(View.GONE);
	}


	/**
	 * Shows a progress dialog and registers the held address with the given radius, once. The
	 * chosen contacts and the result go with the place as soon as it is stored, so they hold even
	 * if the screen ends before the server answers; a failed sync then removes the place again.
	 */
	public MonitoredLocation addLocationToAPI(int radiusMiles)
	{
		if(location != null)
		{
			// After a turn of the screen the place made before is kept, not registered again.
			setResult(RESULT_OK, new Intent().putExtra("location", location));
			return location;
		}

		progress = new ProgressDialog(this);
		progress.setMessage(LocalisationHelper.localise("_SETUP_LOCATION_ACTIVITY_ADD_MESSAGE"));
		progress.show();

		// registerLocation hands back the location straight away and reports the server outcome
		// later through the handler, which is why contacts and the OK result are attached below
		// without waiting.
		location = userManager.registerLocation(null, address, radiusMiles, false, new UserManager.RegisterLocationHandler()
		{
			@Override public void onUserLocationTaskFinished(int result, int statusCode, MonitoredLocation location)
			{
				// Nothing is done once the activity is finishing; only LOCATION_FAILED is acted
				// on, and any other result just closes the progress dialog.
				if(!isFinishing())
				{
					progress.dismiss();

					switch(result)
					{
						case LOCATION_FAILED:
							ViewUtils.displayMessage(frameLayout, LocalisationHelper.localise("_SETUP_LOCATION_ALERT_ADDFAILED_TITLE"), false);
							// Not added, as the message says: the place kept locally would sync later and a retry would add it twice
							userManager.unregisterLocation(location, null);
							setResult(RESULT_CANCELED);
							break;
					}
				}
			}
		});

		// The contact set loaded with a null location is saved against the new location.
		Set<String> selectedContacts = ContactsHelper.loadContactsForLocation(this, null);
		ContactsHelper.saveContactsForLocation(this, location, selectedContacts);
		setResult(RESULT_OK, new Intent().putExtra("location", location));
		return location;
	}

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate that keeps addLocationToAPI from registering the
		// place twice.
		outState.putSerializable("location", location);
	}

	@Views.OnClick public void onCancelClick(View view)
	{
		setResult(RESULT_CANCELED);
		finish();
	}
}
