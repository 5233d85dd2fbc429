package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppInfoUtils {

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or an empty package name counts as not installed, so callers get false
        // instead of an exception.
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 is enough because only whether the lookup succeeds matters, not the returned
            // info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return isAppInstalled(BaseApplication.getAppContext(), packageName);
    }
}
