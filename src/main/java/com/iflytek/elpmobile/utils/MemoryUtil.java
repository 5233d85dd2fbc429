package com.iflytek.elpmobile.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 内存工具类
 */
public class MemoryUtil {

    /**
     * 手机剩余可用内存(字节)
     */
    public static long getPhoneSurplusMe(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is the system-wide available RAM, not this process's free heap.
        return info.availMem;
    }
}
