package com.iflytek.elpmobile.utils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // A string of only spaces is not empty.
        return str == null || str.length() == 0;
    }

    /**
     * 两个字符串是否相等(都为null也算相等)
     */
    public static boolean isEqual(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int defaultValue) {
        try {
            // trim allows surrounding spaces; null, overflow and non-numbers all return the
            // default.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String str, double defaultValue) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * URL解码(UTF-8), 失败时返回原字符串
     */
    public static String urldcode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // '+' decodes to a space, and malformed % escapes throw IllegalArgumentException,
            // which is caught so the input comes back unchanged.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * 把URL的查询串拆成键值表(键值都经URL解码)
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (isEmpty(query)) {
            return pairs;
        }
        // An empty segment, as in "a=1&&b=2", adds the key "" with a null value.
        for (String pair : query.split("&")) {
            // The pair splits at the first '=', so values may contain '='. A repeated key
            // overwrites its value but keeps its first position.
            int idx = pair.indexOf("=");
            if (idx < 0) {
                pairs.put(URLDecoder.decode(pair, "UTF-8"), null);
            } else {
                pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        return pairs;
    }
}
