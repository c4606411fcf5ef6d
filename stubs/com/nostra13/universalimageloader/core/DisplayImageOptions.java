// Replacement for Universal Image Loader's DisplayImageOptions (com.nostra13.universalimageloader, app's fork): placeholders and loading switches for one display call.
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class DisplayImageOptions {
	final int imageOnLoading, imageForEmptyUri, imageOnFail;
	final boolean resetViewBeforeLoading, cacheInMemory, cacheOnDisk;
	final ImageScaleType imageScaleType;
	final Object extraForDownloader;

	private DisplayImageOptions(Builder b) {
		imageOnLoading = b.imageOnLoading;
		imageForEmptyUri = b.imageForEmptyUri;
		imageOnFail = b.imageOnFail;
		resetViewBeforeLoading = b.resetViewBeforeLoading;
		cacheInMemory = b.cacheInMemory;
		cacheOnDisk = b.cacheOnDisk;
		imageScaleType = b.imageScaleType;
		extraForDownloader = b.extraForDownloader;
	}

	public static class Builder {
		private int imageOnLoading, imageForEmptyUri, imageOnFail;
		private boolean resetViewBeforeLoading, cacheInMemory, cacheOnDisk;
		private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		private Object extraForDownloader;

		public Builder showImageOnLoading(int drawableRes) {
			imageOnLoading = drawableRes;
			return this;
		}

		public Builder showImageForEmptyUri(int drawableRes) {
			imageForEmptyUri = drawableRes;
			return this;
		}

		public Builder showImageOnFail(int drawableRes) {
			imageOnFail = drawableRes;
			return this;
		}

		public Builder resetViewBeforeLoading(boolean reset) {
			resetViewBeforeLoading = reset;
			return this;
		}

		/** Kept for callers; this loader holds no cache. */
		public Builder cacheInMemory(boolean cache) {
			cacheInMemory = cache;
			return this;
		}

		/** Kept for callers; this loader holds no cache. */
		public Builder cacheOnDisk(boolean cache) {
			cacheOnDisk = cache;
			return this;
		}

		public Builder imageScaleType(ImageScaleType type) {
			imageScaleType = type;
			return this;
		}

		/** Handed to scheme handlers as their extra. */
		public Builder extraForDownloader(Object extra) {
			extraForDownloader = extra;
			return this;
		}

		public Builder cloneFrom(DisplayImageOptions o) {
			imageOnLoading = o.imageOnLoading;
			imageForEmptyUri = o.imageForEmptyUri;
			imageOnFail = o.imageOnFail;
			resetViewBeforeLoading = o.resetViewBeforeLoading;
			cacheInMemory = o.cacheInMemory;
			cacheOnDisk = o.cacheOnDisk;
			imageScaleType = o.imageScaleType;
			extraForDownloader = o.extraForDownloader;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
