package com.garmerex.arc.lib.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import lombok.Getter;

/**
 * Reads phone contacts from the contacts provider. A contact is stored by its contact id.
 */
public class ContactManager {
	private static final ContactManager instance = new ContactManager();

	public static ContactManager getInstance() {
		return instance;
	}

	@Getter
	public static class Contact {
		/**
		 * Read from the id column as a long, so it is always digits and passes the check in
		 * getContactFromId.
		 */
		private final String contactId;
		private final String name;
		private String phoneNumber;

		Contact(String contactId, String name) {
			this.contactId = contactId;
			this.name = name;
		}

		/**
		 * The id kept for a place's people.
		 */
		public String getInternalId() {
			return contactId;
		}
	}

	public Contact getContactFromId(Context context, String id) {
		return getContactFromId(context, id, true);
	}

	/**
	 * Null when the id is not a contact id or the contact is gone (or cannot be read).
	 * With {@code withPhone} the contact's first phone number is read too.
	 */
	public Contact getContactFromId(Context context, String id, boolean withPhone) {
		// Only digit strings are taken as contact ids; anything else returns null before the
		// lookup.
		if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
			return null;
		}
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
		Contact contact = query(context, uri, ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME);
		if (contact != null && withPhone) {
			// Without withPhone the number stays null.
			contact.phoneNumber = readPhone(context.getContentResolver(), contact.contactId);
		}
		return contact;
	}

	/**
	 * Resolves what a contact picker returned: a contact URI, or a phone data row URI (whose
	 * number is taken as the contact's number).
	 */
	public Contact getContactFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A phone row keeps the number that was picked instead of the contact's first number.
		if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
			// On a phone row, CONTACT_ID is the contact's id, not the row's own, so both URI kinds
			// give the same kept id.
			Contact contact = query(context, uri, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			if (contact != null) {
				contact.phoneNumber = readColumn(context.getContentResolver(), uri, ContactsContract.CommonDataKinds.Phone.NUMBER, null, null);
			}
			return contact;
		}
		Contact contact = query(context, uri, ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME);
		if (contact != null) {
			contact.phoneNumber = readPhone(context.getContentResolver(), contact.contactId);
		}
		return contact;
	}

	private Contact query(Context context, Uri uri, String idColumn, String nameColumn) {
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{idColumn, nameColumn}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				// Column 0 is the id and 1 the name, in the order of the projection.
				return new Contact(String.valueOf(cursor.getLong(0)), cursor.getString(1));
			}
		} catch (RuntimeException e) {
			// no provider, or no permission to read it
		}
		return null;
	}

	private String readPhone(ContentResolver resolver, String contactId) {
		// With several numbers the first row returned wins; no sort order is requested.
		return readColumn(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId});
	}

	private String readColumn(ContentResolver resolver, Uri uri, String column, String selection, String[] args) {
		try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, args, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			// no provider, or no permission to read it
		}
		return null;
	}
}
