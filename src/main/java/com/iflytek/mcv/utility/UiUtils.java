package com.iflytek.mcv.utility;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、背景等界面工具。
 */
public class UiUtils {

	/**
	 * 屏幕对角线是否不小于 inches 英寸。
	 */
	public static boolean getScreenSizeOfDevice(int inches, Resources resources) {
		DisplayMetrics dm = resources.getDisplayMetrics();
		double x = dm.widthPixels / (double) dm.xdpi;
		double y = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(x * x + y * y) >= inches;
	}

	/** 状态栏着色 */
	public static void setColor(Activity activity, int color) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	/** 以图片作状态栏背景：状态栏透明，窗口背景用该图片 */
	public static void setImage(Activity activity, int resId) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
		window.setBackgroundDrawableResource(resId);
	}
}
