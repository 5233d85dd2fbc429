package com.iflytek.loggerstatic.utils;

/**
 * Base64 编解码(标准字母表, 不换行)
 */
public class Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP gives a single line with no trailing newline, so it can go into a parameter
        // unchanged.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
