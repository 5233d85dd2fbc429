/*
 * Wraps the Universal Image Loader singleton to show images with a fallback user picture.
 * initImageLoader configures the global loader and must run before the helper from getInstance
 * displays or loads anything. The helper then applies one shared DisplayImageOptions to every
 * displayImage call.
 */
package com.iflytek.mcv.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnolix.apps.iemaker.R;

import java.io.File;

public class MyDisplayImageHelper {

	private static MyDisplayImageHelper mInstance;
	private ImageLoader mImgLoader;
	private DisplayImageOptions options;

	public MyDisplayImageHelper() {
		// The user_pic drawable stands in for an empty URI and for a failed load; images are
		// cached on disc and decoded as RGB_565.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_pic)
				.showImageOnFail(R.drawable.user_pic)
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		this.mImgLoader = ImageLoader.getInstance();
	}

	public static void initImageLoader(Context context) {
		File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils
				.getOwnCacheDirectory(context, "iflytek/edu/picCache");

		// Threads run at priority 3 (NORM_PRIORITY 5 minus 2), the newest queued task is processed
		// first, and disc cache files are named by the MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiskCache(cacheDir))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static MyDisplayImageHelper getInstance() {
		if (mInstance == null) {
			mInstance = new MyDisplayImageHelper();
		}
		return mInstance;
	}

	public void displayImage(String uri, ImageView imageView) {
		mImgLoader.displayImage(uri, imageView, options);
	}

	public void loadImage(String uri, SimpleImageLoadingListener listener) {
		// Uses the loader's default options, not this helper's options.
		mImgLoader.loadImage(uri, listener);
	}

	public void cancelDisplayTask(ImageView imageView) {
		mImgLoader.cancelDisplayTask(imageView);
	}
}
