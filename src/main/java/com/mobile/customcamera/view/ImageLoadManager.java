package com.mobile.customcamera.view;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Shared universal-image-loader display options for the photo thumbnail lists.
 */
public class ImageLoadManager {

	private static DisplayImageOptions sAlbumListOptions = null;

	/**
	 * Thumbnails are decoded down-sampled in RGB_565, kept in the memory cache and turned by
	 * their EXIF orientation.
	 */
	public static DisplayImageOptions getAlbumListOptions() {
		if (sAlbumListOptions == null) {
			sAlbumListOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.considerExifParams(true)
					.build();
		}
		return sAlbumListOptions;
	}
}
