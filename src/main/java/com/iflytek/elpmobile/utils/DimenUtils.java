package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具类
 */
public class DimenUtils {

    /**
     * 获取屏幕的真实分辨率(含系统栏), 返回 {宽, 高}
     */
    public static int[] getRealScreenSize() {
        // This uses the context held by NetworkUtils, so it fails if called before
        // NetworkUtils.onInitContext.
        Context context = NetworkUtils.getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return new int[] { dm.widthPixels, dm.heightPixels };
    }
}
