package com.iflytek.mcv.utility;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸、密度。
 */
public class TDevice {
	/** 投屏的最大宽度 */
	private static final int CAST_MAX_WIDTH = 1280;

	private static DisplayMetrics getDisplayMetrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static float getDensity() {
		return getDisplayMetrics().density;
	}

	public static float getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	/** 屏幕实际像素 {宽, 高} */
	public static int[] getRealScreenSize() {
		DisplayMetrics dm = getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 投屏宽度：屏幕宽度，最大1280，取偶数 */
	public static int getCastWidthEx() {
		int[] size = getRealScreenSize();
		int w = Math.min(size[0], CAST_MAX_WIDTH);
		return w & ~1;
	}

	/** 投屏高度：按投屏宽度等比缩放，取偶数 */
	public static int getCastHeightEx() {
		int[] size = getRealScreenSize();
		int h = size[0] > 0 ? size[1] * getCastWidthEx() / size[0] : size[1];
		return h & ~1;
	}
}
