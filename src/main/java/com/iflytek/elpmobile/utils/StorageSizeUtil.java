package com.iflytek.elpmobile.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间工具类
 */
public class StorageSizeUtil {

    private static StorageSizeUtil sInstance = new StorageSizeUtil();

    public static StorageSizeUtil GetInstance() {
        return sInstance;
    }

    /**
     * SD卡可用空间是否不少于 needSize 字节
     */
    public boolean IsSdCardFree(long needSize) {
        if (!SdCardCheck.checkSdCardAvailable()) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // This counts the bytes available to the app; a needSize of 0 is always met once the card
        // is mounted.
        return stat.getAvailableBytes() >= needSize;
    }
}
