/*
 * Every getter returns one lazily built set of image loader options. Each kind of picture
 * therefore gets the same in-memory and on-disk caching, EXIF orientation handling and RGB_565
 * decoding.
 */
package com.ralnevan.app.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image loader options of each kind of picture the app shows. No placeholder is named anywhere,
 * so all kinds load the same way: cached in memory and on disk.
 */
public class ImageLoadOptions {

	private static DisplayImageOptions options;

	/**
	 * Builds the shared options on the first call and returns that same object afterwards. RGB_565
	 * uses two bytes per pixel and drops transparency.
	 */
	private static DisplayImageOptions plain() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	public static DisplayImageOptions getOptions() {
		return plain();
	}

	public static DisplayImageOptions getHeadIconOptions() {
		return plain();
	}

	public static DisplayImageOptions getProductOptions() {
		return plain();
	}

	public static DisplayImageOptions getTvHomeIconOptions() {
		return plain();
	}

	public static DisplayImageOptions getYuYinHomeItemIconOptions() {
		return plain();
	}

	public static DisplayImageOptions getYuYinHomeTopGridIconOptions() {
		return plain();
	}

	public static DisplayImageOptions getYuYinItemIconOptions() {
		return plain();
	}
}
