package com.garmerex.arc.view.holder;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.helper.ContactsHelper;
import com.garmerex.arc.lib.manager.ContactManager;
import com.garmerex.arc.lib.manager.FlickrAPIManager;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.image.FlickrImage;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.util.Iterator;
import java.util.Set;

/**
 * Helper class for working with the location card view
 */
public final class LocationCardViewHelper {
    /** Maximum number of contacts to display */
    protected static final int MAX_DISPLAYED_PEOPLE = 3;

    /** Maximum number of hazards to display */
    protected static final int MAX_DISPLAYED_DISASTERS = 3;

    /**
     * Constructor for a new {@link LocationCardViewHelper}
     */
    private LocationCardViewHelper() {
        // Thrown even by reflective calls, so no instance can exist.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Gets the background image for a {@link MonitoredLocation}
     * @param model The model to get the image link from
     */
    protected static void populateCardBackground(ImageView imageView, MonitoredLocation model) {
        // A null coordinate for the region clears the image, so a recycled view does not keep an
        // earlier location's picture.
        LatLng coordinates = FlickrAPIManager.getLocationForSearch(model.getRegion());
        if (coordinates != null) {
            AppConfiguration.getInstance().getImageLoader().displayImage(
                    new ImageServiceOptions[]{new FlickrImage(coordinates.latitude, coordinates.longitude)},
                    imageView,
                    MainApplication.getLocationImageOptions()
            );
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Populates the contacts for a given monitored location within a holder
     * @param container The layout in which to display the contacts
     * @param model The model who's contacts to display
     * @param idealContactLayout Layout to inflate if the avatar is available
     * @param overflowLayout Layout to inflate if the contacts exceed
     */
    protected static int populateCardContacts(ViewGroup container, MonitoredLocation model, int idealContactLayout, int overflowLayout) {
        // Cleared and hidden first so a recycled container starts empty and stays hidden when
        // there is nothing to show.
        container.removeAllViews();
        container.setVisibility(View.GONE);

        if (model == null) {
            return 0;
        }

        Set<String> contacts = ContactsHelper.loadContactsForLocation(container.getContext(), model);

        Iterator<String> iterator = contacts.iterator();
        // The "you" badge of a tracked location takes a slot like a contact.
        int you = model.getOptions().isTracked() ? 1 : 0;
        // Exactly MAX_DISPLAYED_PEOPLE slots are tried; empty slots add nothing.
        for (int i = 0; i < MAX_DISPLAYED_PEOPLE; i++) {
            String id = null;
            View contact = null;

            // The last slot becomes a "+N" badge when there are more contacts than slots, e.g. 5
            // contacts with 3 slots shows two and "+3", or with "you" one and "+4".
            if (i == MAX_DISPLAYED_PEOPLE - 1 && contacts.size() + you > MAX_DISPLAYED_PEOPLE) {
                contact = LayoutInflater
                        .from(container.getContext())
                        .inflate(overflowLayout, container, false);

                TextView text = contact.findViewById(R.id.overflow);
                text.setText("+" + (contacts.size() + you - MAX_DISPLAYED_PEOPLE + 1));
            } else if (i == 0 && model.getOptions().isTracked()) {
                contact = LayoutInflater
                        .from(container.getContext())
                        .inflate(overflowLayout, container, false);

                TextView text = contact.findViewById(R.id.overflow);
                text.setText(LocalisationHelper.localise("_MONITOR_CONTACT_YOU"));
            } else {
                if (iterator.hasNext()) {
                    id = iterator.next();
                }

                if (id != null) {
                    contact = LayoutInflater
                            .from(container.getContext())
                            .inflate(idealContactLayout, container, false);

                    ContactManager.Contact contactObj = ContactManager.getInstance().getContactFromId(container.getContext(), id);
                    // The stored contact id must parse as a long, or this throws.
                    final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactObj.getContactId()));
                    AppConfiguration.getInstance().getImageLoader().displayImage(uri.toString(), (ImageView) contact, MainApplication.getContactImageOptions());
                }
            }

            if (contact != null) {
                container.addView(contact);
                container.setVisibility(View.VISIBLE);
            }
        }

        // Returns the full contact count, not the number shown, and excludes the "you" slot.
        return contacts.size();
    }
}
