// Replacement for the app's fork of Universal Image Loader's SchemeHandler (com.nostra13.universalimageloader): opens the image stream for a registered URI scheme.
package com.nostra13.universalimageloader.core.download.handlers;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public abstract class SchemeHandler {
	/** Called off the main thread; null when there is no image. */
	public abstract InputStream getStreamForPath(Context context, String uri, Object extra, int width, int height) throws IOException;

	/** The photo of a contact given as a Contacts.CONTENT_URI/id URI, or null. */
	protected InputStream getContactPhotoStream(Context context, Uri contactUri) {
		return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
	}
}
