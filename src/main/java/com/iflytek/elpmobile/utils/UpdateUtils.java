package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * 升级相关工具类
 */
public class UpdateUtils {

    /**
     * 调用系统安装程序安装apk
     */
    public static void installAPK(String apkPath) {
        // The application context is used, which is why FLAG_ACTIVITY_NEW_TASK is added below:
        // startActivity from a non-Activity context requires it.
        Context context = NetworkUtils.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 升级前的条件检查
     */
    public static class UpdateCheckUtils {

        /**
         * 目录能否写文件(目录不存在时先创建)
         */
        public static boolean canWriteFile(String dirPath) {
            if (!SdCardCheck.checkSdCardAvailable()) {
                return false;
            }
            File dir = new File(dirPath);
            // mkdirs returns false when the directory could not be created, and then nothing can
            // be written.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            return dir.canWrite();
        }

        public static boolean hasNetwork() {
            return NetworkUtils.haveInternet();
        }

        /**
         * 是否允许安装应用
         */
        public static boolean IsAllowInstal() {
            // Before Android 8.0 there is no per-app install permission to check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return true;
            }
            // From 8.0, this is true only when the user has allowed this app to install packages.
            return NetworkUtils.getApplicationContext().getPackageManager().canRequestPackageInstalls();
        }
    }
}
