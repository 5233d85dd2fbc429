package com.iflytek.studentclasswork.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateTimeFormatUtil {

    /**
     * 毫秒时间按格式转为字符串
     *
     * @param millonSeconds 毫秒
     * @param format        格式，如"yyyy-MM-dd"
     * @return
     */
    public static String getStringBymillonSeconds(long millonSeconds, String format) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. It
        // uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date(millonSeconds));
    }
}
