package com.garmerex.arc.hzd.location.fragment;

import android.content.ContentUris;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.AddPeopleActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.helper.MonitoredLocationHelper;
import com.garmerex.arc.lib.manager.ContactManager;
import com.garmerex.arc.lib.manager.FlickrAPIManager;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.image.FlickrImage;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.util.Set;

/**
 * Final view of adding a location
 */
@Views.Injectable
public class AddLocationFinishFragment extends Fragment
{
	// Container for the contact avatars
	@Views.InjectView(R.id.contact_container)
	private LinearLayout contactContainer;
	// Header map
	private SupportMapFragment headerMap;
	// Current location
	private MonitoredLocation location;
	// Title of screen
	@Views.InjectView(R.id.title)
	private TextView title;
	// Short description of screen
	@Views.InjectView(R.id.description)
	private TextView description;
	// Image loader
	private ImageLoader imageLoader = AppConfiguration.getInstance().getImageLoader();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.add_location_finish_view, container, false);
		Views.inject(this, view);

		LocalisationHelper.localise(view);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Set activity title
		getActivity().setTitle(LocalisationHelper.localise("_SETUP_LOCATION_COMPLETION_NAVIGATION_HEADER"));

		// The page is reported under the title set just above, so the title must be set before
		// this call.
		AppConfiguration.getInstance().getAnalyticsManager().sendPage(getActivity().getTitle().toString());

		// Create the header map
		headerMap = new SupportMapFragment();
		headerMap.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				// Disable all gestures
				googleMap.getUiSettings().setAllGesturesEnabled(false);
				googleMap.getUiSettings().setZoomControlsEnabled(false);
			}
		});

		getFragmentManager().beginTransaction().replace(R.id.place_map_holder, headerMap).commit();

		// mapHolder is injected in onCreateView, so it is already set here; the map fragment is
		// still attached to the hidden holder.
		mapHolder.setVisibility(View.GONE);

		// Get location info
		Address address = ((AddPeopleActivity)getActivity()).getAddress();
		// The cast means this fragment only works when hosted by AddPeopleActivity; any other host
		// throws ClassCastException.
		int radius = ((AddPeopleActivity)getActivity()).getRadiusMiles();

		// Update the title with its name
		String name = MonitoredLocationHelper.createLocationName(address);
		// The localised prefix and the location name are joined with one space, e.g. "<prefix>
		// Home".
		title.setText(String.format("%s %s", LocalisationHelper.localise("_SETUP_LOCATION_COMPLETION_TITLE"), name));

		// Add the location to the API
		location = ((AddPeopleActivity)getActivity()).addLocationToAPI(radius);

		// Populate images
		populateImages();
	}

	/**
	 * Populate images from contacts and map
	 */
	private void populateImages()
	{
		// Restore contacts
		Set<String> contactIds = ContactsHelper.loadContactsForLocation(getActivity(), null);

		// Populate location image
		addLocationToView();

		// Set once the first non-null contact has filled in the description, so later contacts
		// never overwrite it.
		boolean descriptionUpdated = false;
		int count = 0;
		// Only the first contact is added as an avatar; on the second pass an overflow stub is
		// added and the loop stops.
		for(String id : contactIds)
		{
			// Ensure we only show a few
			if(count >= 1)
			{
				// Add overflow stub
				View view = LayoutInflater.from(contactContainer.getContext()).inflate(R.layout.icon_image_overflow_stub, contactContainer, false);

				// Show overflow number
				TextView overflow = view.findViewById(R.id.overflow);
				// The overflow counts every contact but the one shown, e.g. 4 saved contacts give
				// "+3"; it counts ids, not contacts that resolved.
				overflow.setText("+" + String.valueOf(contactIds.size() - 1));
				contactContainer.addView(view);

				break;
			}

			// The lookup may return null for an id that no longer resolves; addContactToView
			// ignores null, but count still advances.
			ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(getActivity(), id);

			// Show first contact's name in description
			if(!descriptionUpdated && contact != null)
			{
				descriptionUpdated = true;

				String descriptionText = "With " + contact.getName();
				// With one contact only "With <name>" is shown; with 3 it reads "With <name> and 2
				// others."
				if(contactIds.size() - 1 > 0)
				{
					descriptionText += " and " + (contactIds.size() - 1) + " others.";
				}

				description.setText(descriptionText);
				description.setVisibility(View.VISIBLE);
			}

			count++;

			// Add contact to view
			addContactToView(contact);
		}
	}

	/**
	 * Add a contact to the contacts ui
	 *
	 * @param contact
	 */
	private void addContactToView(ContactManager.Contact contact)
	{
		if(contact == null)
		{
			return;
		}

		// Stops at three children in the container, counting overflow stubs as well as avatars.
		if(contactContainer.getChildCount() >= 3)
		{
			// Only ever show 3
			return;
		}

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_avatar_stub, contactContainer, false);

		// Get contact photo
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));

		ImageView avatar = view.findViewById(R.id.avatar);
		ImageLoader.getInstance().displayImage(contactUri.toString(), avatar, MainApplication.getContactImageOptions());

		contactContainer.addView(view);
	}

	/**
	 * Add location map to view
	 */
	private void addLocationToView()
	{
		// getView() is non-null here only because this runs from onActivityCreated, after
		// onCreateView has returned a view.
		ImageView imageView = getView().findViewById(R.id.place_image);

		// Calculate location
		LatLng location = FlickrAPIManager.getLocationForSearch(this.location.getRegion());

		// Load header image
		if(location != null)
		{
			// With no search location from the region, the place image is left unloaded.
			imageLoader.displayImage(new ImageServiceOptions[]{new FlickrImage(location.latitude, location.longitude)}, imageView, MainApplication.getLocationImageOptions());
		}
	}

	/**
	 * When the user clicks the action button
	 *
	 * @param view Context
	 */
	@Views.OnClick
	public void onFinishClick(View view)
	{
		getActivity().finish();
	}

	@Views.InjectView(R.id.place_map_holder)
	private View mapHolder;
}
