/*
 * Runs the add-place flow. The search fragment reports a picked address, which this activity
 * remembers before showing the accept panel. The radius is held here in metres. Editing the radius
 * starts EditRadiusActivity with whole miles and takes metres back. Accepting starts
 * AddPeopleActivity with the address, the whole-mile radius and the first-place flag, and its OK
 * result is handed to this activity's caller before the activity finishes. The radius and address
 * survive recreation through saved state.
 */
package com.garmerex.arc.hzd.location;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.fragment.SearchLocationFragment;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.helper.NavigationHelper;

/**
 * Hosts SearchLocationFragment. A picked address goes to the accept panel; its radius can be edited
 * in EditRadiusActivity, and accepting it hands it on to AddPeopleActivity, whose result is returned.
 */
public class SearchLocationActivity extends AppCompatActivity implements SearchLocationFragment.OnSearchEventListener
{
	/**
	 * onActivityResult uses these request codes to tell the two child screens apart.
	 */
	public static final int REQUEST_EDIT_RADIUS = 4;
	public static final int REQUEST_ADD_PEOPLE = 5;

	private SearchLocationFragment fragment;
	private Address address;
	/**
	 * Held in metres and turned into whole miles only when handed to another screen.
	 */
	private double radiusMetres;

	public double getRadiusMetres()
	{
		return radiusMetres;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On first start this is the default radius resource in miles times the miles-to-metres
		// constant. On recreation it is the saved metres.
		radiusMetres = savedInstanceState != null ? savedInstanceState.getDouble("radius_metres")
			: getResources().getInteger(R.integer.location_default_radius_miles) * Constants.MILES_TO_METERS_CONVERSION;
		address = savedInstanceState != null ? (Address)savedInstanceState.getParcelable("address") : null;

		if(savedInstanceState == null)
		{
			fragment = new SearchLocationFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, fragment).commit();
		}
		else
		{
			// After recreation the restored fragment is looked up rather than made again. The
			// listener below is set in both cases, because the restored fragment is a new
			// instance.
			fragment = (SearchLocationFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		}
		fragment.setOnSearchEventListener(this);
	}

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putDouble("radius_metres", radiusMetres);
		// The place whose radius is being edited, so its panel comes back with the new radius
		outState.putParcelable("address", address);
	}

	@Override public void onBackPressed()
	{
		// The fragment handles back first, and the activity goes back only when the fragment
		// returns false.
		if(!fragment.handleBackPress())
		{
			super.onBackPressed();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}

	@Override public void onLiveResultsBegan() {}

	@Override public void onLiveResultsEnded() {}

	@Override public void onSearchItemClick(Address address)
	{
		this.address = address;
		fragment.transitionToAcceptDialog(address);
	}

	@Override public void onEditRadiusClicked(Address address)
	{
		this.address = address;
		Intent intent = new Intent(this, EditRadiusActivity.class);
		intent.putExtra("lat", address.getLatitude());
		intent.putExtra("lng", address.getLongitude());
		intent.putExtra("title", MonitoredLocationHelper.createLocationName(address));
		// EditRadiusActivity takes whole miles under this key and returns metres
		intent.putExtra("radius_meters", getRadiusMiles());
		startActivityForResult(intent, REQUEST_EDIT_RADIUS);
	}

	@Override public void onAddressAccepted(Address address)
	{
		Intent intent = new Intent(this, AddPeopleActivity.class);
		intent.putExtra("address", address);
		intent.putExtra("radius_miles", getRadiusMiles());
		intent.putExtra("is_first_location", getIntent().getBooleanExtra("is_first_location", false));
		startActivityForResult(intent, REQUEST_ADD_PEOPLE);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled edit, or one with no data, keeps the old radius, and a missing extra also
		// falls back to it.
		if(requestCode == REQUEST_EDIT_RADIUS && resultCode == RESULT_OK && data != null)
		{
			radiusMetres = data.getDoubleExtra("radius_meters", radiusMetres);
			if(address != null)
			{
				// Reopens the accept panel for the remembered address, so it shows the new radius.
				fragment.transitionToAcceptDialog(address);
			}
		}
		else if(requestCode == REQUEST_ADD_PEOPLE && resultCode == RESULT_OK)
		{
			// Passes AddPeopleActivity's result data straight to this screen's caller. Any other
			// outcome leaves the search open.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private int getRadiusMiles()
	{
		// Rounds metres to the nearest whole mile with 1 as the floor. A radius under half a mile
		// rounds to 0 and becomes 1, and 2.6 miles' worth of metres gives 3.
		return (int)Math.max(1, Math.round(radiusMetres / Constants.MILES_TO_METERS_CONVERSION));
	}
}
