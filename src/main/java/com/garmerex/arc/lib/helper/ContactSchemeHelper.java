/*
 * Supplies the image loader with a contact's photo stream from a URI whose text after the first
 * "//" is a contact id. It resolves that id through ContactManager and returns the photo stream
 * from the inherited SchemeHandler helper. It returns null for an empty URI or when no contact is
 * found.
 */
package com.garmerex.arc.lib.helper;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.garmerex.arc.lib.manager.ContactManager;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;

import java.io.InputStream;

public class ContactSchemeHelper extends SchemeHandler {


    @Override
    public InputStream getStreamForPath(Context context, String uri, Object extra, int width, int height) {

        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // When there is no "//", indexOf returns -1 and substring(1) drops only the first
        // character, so "abc" gives "bc".
        int index = uri.indexOf("//");
        String contactId = uri.substring(index + 2);

        ContactManager.Contact contact = ContactManager.getInstance().getContactFromId(context, contactId, false);
        if (contact == null) {
            return null;
        }

        // The contact's id must parse as a long, or Long.parseLong throws NumberFormatException.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId()));
        return getContactPhotoStream(context, contactUri);
    }
}
