// Replacement for the app's fork of Universal Image Loader (com.nostra13.universalimageloader.core.helper): Flickr photo search; the service URL is a setting (setBaseUrl).
package com.nostra13.universalimageloader.core.helper;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FlickrServiceHelper {
	private static volatile String baseUrl = "https://api.flickr.com/services/rest/";
	private static volatile String apiKey;
	private static volatile String groupId;

	private FlickrServiceHelper() {
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static void setApiKey(String key) {
		apiKey = key;
	}

	public static void setGroupId(String id) {
		groupId = id;
	}

	/**
	 * Opens the first photo that a search of the group near the flickr:// URI's lat/lon finds, or
	 * gives null when there is none.
	 */
	public static InputStream openPhoto(String flickrUri) throws IOException {
		Uri uri = Uri.parse(flickrUri);
		String photoUrl = findPhotoUrl(uri.getQueryParameter("lat"), uri.getQueryParameter("lon"));
		return photoUrl == null ? null : open(photoUrl);
	}

	private static String findPhotoUrl(String lat, String lon) throws IOException {
		Uri.Builder search = Uri.parse(baseUrl).buildUpon()
				.appendQueryParameter("method", "flickr.photos.search")
				.appendQueryParameter("api_key", apiKey)
				.appendQueryParameter("lat", lat)
				.appendQueryParameter("lon", lon)
				.appendQueryParameter("radius", "32")
				.appendQueryParameter("extras", "url_l")
				.appendQueryParameter("per_page", "10")
				.appendQueryParameter("format", "json")
				.appendQueryParameter("nojsoncallback", "1");
		if (groupId != null) search.appendQueryParameter("group_id", groupId);
		try (InputStream in = open(search.build().toString())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			JSONArray photos = new JSONObject(body.toString("UTF-8")).getJSONObject("photos").getJSONArray("photo");
			for (int i = 0; i < photos.length(); i++) {
				String url = photos.getJSONObject(i).optString("url_l", null);
				if (url != null) return url;
			}
			return null;
		} catch (JSONException e) {
			throw new IOException("bad photo search answer", e);
		}
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return connection.getInputStream();
	}
}
