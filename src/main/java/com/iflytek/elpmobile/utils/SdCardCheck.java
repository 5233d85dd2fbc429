package com.iflytek.elpmobile.utils;

import android.os.Environment;

/**
 * SD卡检查
 */
public class SdCardCheck {

    public static boolean checkSdCardAvailable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
