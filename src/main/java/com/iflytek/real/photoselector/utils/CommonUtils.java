package com.iflytek.real.photoselector.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕相关工具
 */
public class CommonUtils {

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getWidthPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
