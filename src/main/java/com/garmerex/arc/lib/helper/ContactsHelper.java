/*
 * For each monitored location, keeps a set of contact ids in shared preferences and shows those
 * contacts as rows in a container view that can be tapped or long-pressed. Ids picked while there
 * is no location yet are kept under a pending key in the default preferences. A location's ids go
 * in the "contacts" preferences file under that location's identifier. Every load drops ids that
 * no longer resolve to a contact and saves the cleaned set back. For a non-null location, each add
 * or remove posts a MonitoredLocationChangedEvent and sends an analytics event.
 */
package com.garmerex.arc.lib.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.manager.ContactManager;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ContactsHelper {

    /**
     * Key in the default preferences for ids stored while the location is null.
     */
    private static final String KEY_PENDING_CONTACTS = "pending_contacts";

    /**
     * Shows a toast and adds the contact to storage and view only when the picked contact resolves
     * and is not already stored for this location; duplicates are dropped silently.
     * Without READ_CONTACTS the stored people can't be loaded to add to, so the pick is refused.
     */
    public static void handleAddContactResult(String analyticsCategory, final ViewGroup contactContainer, MonitoredLocation location, Intent data) {

        Context context = contactContainer.getContext();

        // If the intent or its URI is null, nothing happens and no toast is shown.
        if (data != null) {
            Uri contactUri = data.getData();
            if (contactUri != null) {
                ContactManager.Contact contact = ContactManager.getInstance().getContactFromUri(context, contactUri);
                if (contact == null || !PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(context, "Unable to add contact from selected third-party service.", Toast.LENGTH_LONG).show();
                } else {
                    if (!isDuplicateContactForLocation(context, location, contact)) {
                        Toast.makeText(context, LocalisationHelper.localise("_LOCATION_CONTACT_ADDED"), Toast.LENGTH_LONG).show();
                        // Storage is updated before the row is added, so the duplicate check on a
                        // later pick already sees this id.
                        addContactToLocation(analyticsCategory, context, location, contact);
                        addContactToView(contactContainer, location, contact);
                    }
                }
            }
        }
    }

    public static void populateContacts(final ViewGroup contactsContainer, final MonitoredLocation location) {
        final Context context = contactsContainer.getContext();

        // This load has already removed ids that no longer resolve. addContactToView also skips a
        // null contact, so stale ids never produce a row.
        Set<String> contactIds = loadContactsForLocation(context, location);
        if (contactIds != null && !contactIds.isEmpty()) {
            for (String contactId : contactIds) {
                ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(context, contactId);

                addContactToView(contactsContainer, location, contact);
            }
        }
    }

    /**
     * Storage keys on getInternalId, while the row's tap and avatar use getContactId. With a null
     * location the id is saved to the pending set, but no event or analytics is sent.
     */
    private static void addContactToLocation(String analyticsCategory, Context context, MonitoredLocation location, ContactManager.Contact contact) {
        Set<String> contactIds = loadContactsForLocation(context, location);
        contactIds.add(contact.getInternalId());
        saveContactsForLocation(context, location, contactIds);

        if (location != null) {
            BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location, MonitoredLocationChangedEvent.SyncStatus.SAVED_LOCALLY));

            AppConfiguration.getInstance().getAnalyticsManager().sendEvent(analyticsCategory, "Add Person");
        }
    }

    private static void notifyContactRemoved(final MonitoredLocation location) {
        if (location != null) {
            AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Location Set-Up", "Delete Person");

            // The bus post is queued on the main looper, so subscribers run on the main thread
            // whatever thread calls this. The analytics event is sent straight away.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location, MonitoredLocationChangedEvent.SyncStatus.SAVED_LOCALLY));
                }
            });
        }
    }

    /**
     * The id set is reloaded, which also prunes stale ids, then saved without this contact. An id
     * that is already absent leaves the set unchanged, but it is still saved and the removal is
     * still notified.
     */
    private static void removeContactFromLocation(Context context, MonitoredLocation location, ContactManager.Contact contact) {
        Set<String> contactIds = loadContactsForLocation(context, location);
        contactIds.remove(contact.getInternalId());
        saveContactsForLocation(context, location, contactIds);

        notifyContactRemoved(location);
    }

    private static void addContactToView(final ViewGroup contactContainer, final MonitoredLocation location, final ContactManager.Contact contact) {
        if (contact == null) {
            return;
        }

        final Context context = contactContainer.getContext();

        // The row is inflated with attachToRoot false so that the listeners can be wired before
        // addView at the end appends it.
        final View contactView = LayoutInflater.from(context).inflate(R.layout.monitored_location_contact_stub, contactContainer, false);
        ((TextView) contactView.findViewById(R.id.name)).setText(contact.getName());
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfiguration.createOpeningLinkInBrowserToast(v.getContext());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A tap opens the contact through an ACTION_VIEW intent on the contacts content
                // URI with the contact id appended.
                intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getContactId())));
                context.startActivity(intent);
            }

        });
        contactView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CharSequence[] options = {LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_REMOVE")};
                new AlertDialog.Builder(context)
                        .setTitle(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTIONS"))
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the only option, "remove". The cancel button has a
                                // null listener, so it only dismisses the dialog.
                                switch (which) {
                                    case 0:
                                        // The row leaves the view first, then the stored id is
                                        // removed and the change is notified.
                                        contactContainer.removeView(contactView);
                                        ContactsHelper.removeContactFromLocation(context, location, contact);
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(LocalisationHelper.localise("_MONITOR_LOCATION_CONTACT_OPTION_CANCEL"), null)
                        .show();
                return true;
            }
        });

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
        // The avatar is loaded by the image loader from the contact's content URI string, with the
        // app's contact image options.
        ImageLoader.getInstance().displayImage(contactUri.toString(),
                (ImageView) contactView.findViewById(R.id.avatar),
                MainApplication.getContactImageOptions());

        contactContainer.addView(contactView);
    }

    private static boolean isDuplicateContactForLocation(Context context, MonitoredLocation location, ContactManager.Contact contact) {
        // Compares internal ids against a fresh load, which also prunes and saves stale ids first.
        return loadContactsForLocation(context, location).contains(contact.getInternalId());
    }

    /**
     * Without READ_CONTACTS this returns an immutable empty set, on which add throws
     * UnsupportedOperationException.
     */
    public static Set<String> loadContactsForLocation(Context context, MonitoredLocation location) {
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return Collections.emptySet();
        }

        Set<String> contacts;
        if (location == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The returned set is copied, because Android forbids modifying the instance that
            // getStringSet returns. The copy lets iterator.remove here, and add or remove in
            // callers, change it.
            contacts = new HashSet<>(preferences.getStringSet(KEY_PENDING_CONTACTS, Collections.<String>emptySet()));
        } else {
            SharedPreferences preferences = context.getSharedPreferences("contacts", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            contacts = new HashSet<>(preferences.getStringSet(location.getIdentifier(), Collections.<String>emptySet()));
        }

        boolean isDirty = false;
        // Each id with no matching contact is dropped and notified separately. For a non-null
        // location, two stale ids give two "Delete Person" events and two bus posts.
        for (Iterator<String> iterator = contacts.iterator(); iterator.hasNext(); ) {
            String contactId = iterator.next();
            ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(context, contactId);
            if (contact == null) {
                isDirty = true;
                iterator.remove();
                notifyContactRemoved(location);
            }
        }
        // The set is written back only when something was removed, so a clean read writes nothing.
        if (isDirty) {
            // Update with cleaned up set
            saveContactsForLocation(context, location, contacts);
        }
        return contacts;
    }

    /**
     * Uses the same key choice as loadContactsForLocation, so a null location writes the pending
     * set. apply() updates the in-memory preferences at once, so the next load sees the change,
     * and writes to disk asynchronously.
     */
    public static void saveContactsForLocation(Context context, MonitoredLocation location, Set<String> contacts) {
        if (location == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putStringSet(KEY_PENDING_CONTACTS, contacts).apply();
        } else {
            context.getSharedPreferences("contacts", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putStringSet(
                    location.getIdentifier(),
                    contacts
            ).apply();
        }
    }
}
