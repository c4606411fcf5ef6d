package com.garmerex.arc.controller.download;

import android.content.Context;

import com.garmerex.arc.lib.manager.FlickrAPIManager;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens flickr:// image URIs: the first photo of the app's Flickr group near the place. A search
 * that finds none is remembered, so the place shows its map from then on.
 */
public class CustomFlickrSchemeHandler extends SchemeHandler {

	@Override
	public InputStream getStreamForPath(Context context, String uri, Object extra, int width, int height) throws IOException {
		InputStream photo = FlickrServiceHelper.openPhoto(uri);
		// When no photo is found, the URI is marked for the map, and null still goes back to the
		// loader.
		if (photo == null) {
			FlickrAPIManager.getInstance().setUriForMap(uri);
		}
		return photo;
	}
}
