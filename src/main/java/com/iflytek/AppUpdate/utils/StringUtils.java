package com.iflytek.AppUpdate.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Null and whitespace-only strings both count as empty.
        return str == null || str.trim().length() == 0;
    }
}
