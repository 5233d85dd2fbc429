/*
 * Builds Universal Image Loader display options: a stub image while loading, LoadFileImageId for
 * empty URIs and failures, disk caching, RGB_565 decoding (no alpha) and corners with a 360 px
 * radius.
 */
package com.iflytek.real.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtils {

	public static DisplayImageOptions getLoaderOption(int loadImage,
			int LoadFileImageId) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showStubImage(loadImage)
				.showImageForEmptyUri(LoadFileImageId).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(360))
				.showImageOnFail(LoadFileImageId).build();
		return options;
	}
}
