// Replacement for the app's fork of Universal Image Loader's ImageLoader (com.nostra13.universalimageloader): loads http(s), file, assets, drawable, content and registered-scheme images into views off the main thread.
package com.nostra13.universalimageloader.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static ImageLoader instance;

	private final Map<String, SchemeHandler> schemeHandlers = new ConcurrentHashMap<>();
	private final Map<View, Object> viewRequests = Collections.synchronizedMap(new WeakHashMap<View, Object>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, task -> {
		Thread thread = new Thread(task, "image-loader");
		thread.setDaemon(true);
		return thread;
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();

	/**
	 * Usable straight away here, whereas Universal Image Loader throws IllegalStateException from
	 * its display and load calls until init has been given a configuration.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) instance = new ImageLoader();
		return instance;
	}

	/** URIs of this scheme are opened by the handler. */
	public void registerSchemeHandler(String scheme, SchemeHandler handler) {
		schemeHandlers.put(scheme, handler);
	}

	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		load(TextUtils.isEmpty(uri) ? Collections.<String>emptyList() : Collections.singletonList(uri), uri, imageView, options, listener);
	}

	/** Shows the first of the services' images that loads. */
	public void displayImage(ImageServiceOptions[] services, ImageView imageView, DisplayImageOptions options) {
		String[] uris = new String[services == null ? 0 : services.length];
		for (int i = 0; i < uris.length; i++) uris[i] = services[i].getUri();
		load(Arrays.asList(uris), uris.length > 0 ? uris[0] : null, imageView, options, null);
	}

	/** Loads the image for the listener alone. */
	public void loadImage(String uri, ImageLoadingListener listener) {
		load(TextUtils.isEmpty(uri) ? Collections.<String>emptyList() : Collections.singletonList(uri), uri, null, null, listener);
	}

	/** This loader keeps no cache, so there is nothing to clear. */
	public void clearMemoryCache() {
	}

	/**
	 * Does nothing here, whereas Universal Image Loader deletes the files in its disk cache.
	 */
	public void clearDiskCache() {
	}

	private void load(List<String> uris, String uri, ImageView view, DisplayImageOptions givenOptions, ImageLoadingListener givenListener) {
		// With no options given this uses fixed built-in defaults, where Universal Image Loader
		// takes the default display options of its configuration.
		final DisplayImageOptions options = givenOptions != null ? givenOptions : defaultOptions;
		final ImageLoadingListener listener = givenListener != null ? givenListener : new SimpleImageLoadingListener();
		final Context context = view != null ? view.getContext().getApplicationContext() : applicationContext();
		final Object request = new Object();
		if (view != null) viewRequests.put(view, request);
		listener.onLoadingStarted(uri, view);
		if (uris.isEmpty()) {
			if (view != null) setImage(view, options.imageForEmptyUri);
			listener.onLoadingComplete(uri, view, null);
			return;
		}
		if (view != null && options.imageOnLoading != 0) setImage(view, options.imageOnLoading);
		else if (view != null && options.resetViewBeforeLoading) view.setImageDrawable(null);
		final int width = view != null ? view.getWidth() : 0, height = view != null ? view.getHeight() : 0;
		// Every request, even a repeat of the same URI, is decoded again on the executor and shown
		// later through the main handler, whereas Universal Image Loader shows a bitmap held in
		// its memory cache at once.
		executor.execute(() -> {
			Bitmap bitmap = null;
			Exception error = null;
			for (String each : uris) {
				try {
					bitmap = decode(context, each, options, width, height);
				} catch (Exception | OutOfMemoryError e) {
					error = e instanceof Exception ? (Exception) e : new IOException(e);
				}
				if (bitmap != null) break;
			}
			final Bitmap loaded = bitmap;
			final FailReason reason = new FailReason(error instanceof IOException ? FailReason.FailType.IO_ERROR
					: error != null ? FailReason.FailType.UNKNOWN : FailReason.FailType.DECODING_ERROR, error);
			main.post(() -> {
				if (view != null && viewRequests.get(view) != request) {
					listener.onLoadingCancelled(uri, view);
				} else if (loaded != null) {
					if (view != null) view.setImageBitmap(loaded);
					listener.onLoadingComplete(uri, view, loaded);
				} else {
					if (view != null) setImage(view, options.imageOnFail);
					listener.onLoadingFailed(uri, view, reason);
				}
			});
		});
	}

	private static void setImage(ImageView view, int drawableRes) {
		if (drawableRes != 0) view.setImageResource(drawableRes);
		else view.setImageDrawable(null);
	}

	private Bitmap decode(Context context, String uri, DisplayImageOptions options, int width, int height) throws IOException {
		String scheme = Uri.parse(uri).getScheme();
		if ("drawable".equals(scheme)) return drawableBitmap(context, Integer.parseInt(uri.substring("drawable://".length())));
		byte[] bytes;
		try (InputStream in = open(context, uri, scheme, options.extraForDownloader, width, height)) {
			if (in == null) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			bytes = out.toByteArray();
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		if (options.imageScaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2 && width > 0 && height > 0) {
			decode.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
			decode.inJustDecodeBounds = false;
			while (decode.outWidth / (decode.inSampleSize * 2) >= width && decode.outHeight / (decode.inSampleSize * 2) >= height) {
				decode.inSampleSize = Math.max(1, decode.inSampleSize) * 2;
			}
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
	}

	private InputStream open(Context context, String uri, String scheme, Object extra, int width, int height) throws IOException {
		SchemeHandler handler = scheme == null ? null : schemeHandlers.get(scheme);
		if (handler != null) return handler.getStreamForPath(context, uri, extra, width, height);
		if ("http".equals(scheme) || "https".equals(scheme)) {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + uri);
			return connection.getInputStream();
		}
		if ("file".equals(scheme)) return new FileInputStream(Uri.parse(uri).getPath());
		if ("assets".equals(scheme)) return context.getAssets().open(uri.substring("assets://".length()));
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			if (uri.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
				return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), Uri.parse(uri));
			}
			return context.getContentResolver().openInputStream(Uri.parse(uri));
		}
		throw new IOException("no handler for " + uri);
	}

	private static Bitmap drawableBitmap(Context context, int drawableRes) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
		if (drawable == null) return null;
		if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The running application, for loads that have no view to take a context from. */
	private static Context applicationContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
