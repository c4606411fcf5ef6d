// Replacement for Universal Image Loader's SimpleImageLoadingListener (com.nostra13.universalimageloader, app's fork): a listener that ignores every call.
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class SimpleImageLoadingListener implements ImageLoadingListener {
	@Override public void onLoadingStarted(String imageUri, View view) {
	}

	@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override public void onLoadingCancelled(String imageUri, View view) {
	}
}
