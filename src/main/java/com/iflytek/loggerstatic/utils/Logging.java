package com.iflytek.loggerstatic.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logging {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
