package com.iflytek.elpmobile.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logging {

    public static void i(String tag, String msg) {
        // Every level passes straight to android.util.Log with no filtering.
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
