package com.iflytek.loggerstatic.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DataUtil {

    /**
     * 当天日期, 如 20240105
     */
    public static String getDateStr() {
        // The device's default time zone decides the day. SimpleDateFormat is not thread-safe, so
        // sharing one instance here would need locking.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }
}
